/*
 * Declares the nametag operations: registering, removing and looking up packages by id, a default
 * profile, per-player changes to prefix, suffix, sort priority, team color, visibility, collision
 * and options, hiding and showing, pausing and resuming updates, refreshing, removal, read-only
 * snapshots of what is applied, and teardown through destroy.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Public entry point for the bundled nametag resource.
 */
public interface NametagManager {

    void registerPackage(NametagPackage nametagPackage);

    void unregisterPackage(String id);

    NametagPackage getPackage(String id);

    Collection<NametagPackage> getPackages();

    NametagProfile getDefaultProfile();

    void setDefaultProfile(NametagProfile profile);

    void applyNameTag(Player player, NametagProfile profile);

    /**
     * Overload that takes the text fields and sort priority directly rather than a whole
     * NametagProfile.
     */
    void applyNameTag(Player player, String prefix, String suffix, int sortPriority);

    void clearNameTag(Player player);

    void setPrefix(Player player, String prefix);

    void setSuffix(Player player, String suffix);

    void setSortPriority(Player player, int sortPriority);

    void setTeamColor(Player player, String chatColor);

    void setVisibility(Player player, NametagVisibility visibility);

    void setCollision(Player player, NametagCollision collision);

    void setOptions(Player player, boolean allowFriendlyFire, boolean canSeeFriendlyInvisibles);

    void hideNametag(Player player);

    void showNametag(Player player);

    void pauseUpdates(Player player);

    void resumeUpdates(Player player);

    void refresh(Player player);

    void refreshAll();

    void remove(Player player);

    /**
     * Returns the read-only record of player, team name, source and profile currently held for
     * this player.
     */
    NametagSnapshot getSnapshot(Player player);

    Collection<NametagSnapshot> getSnapshots();

    void destroy();
}
