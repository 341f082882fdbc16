/*
 * Read-only view of a guild member: role, guild link and join date, plus methods to send them
 * messages and titles or play sounds to them.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;

import java.util.UUID;

public interface Member {

    UUID getUniqueId();

    default String getName() {
        // The name comes from the linked User, so getUser must not return null here.
        return getUser().getUsername();
    }

    User getUser();

    Role getRole();

    String getGuildId();

    Guild getGuild();

    String getJoinedAt();

    boolean isOnline();

    boolean sendMessage(String message);

    boolean sendTitle(String title, String subtitle);

    void playSound(EnumSound sound);

    String applyPlaceholders(String message);
}
