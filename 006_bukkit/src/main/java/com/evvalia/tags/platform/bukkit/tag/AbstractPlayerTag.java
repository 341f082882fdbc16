package com.evvalia.tags.platform.bukkit.tag;

import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A tag shown as an entity over a player, kept by player in cache and shown to its viewers. The
 * entity itself is drawn by TagManager.createEntity's subclass.
 */
public abstract class AbstractPlayerTag {

    public static Cache<Player, AbstractPlayerTag> cache = Caffeine.newBuilder().build();

    private final Set<Player> viewers = ConcurrentHashMap.newKeySet();

    public Set<Player> getViewers() {
        return viewers;
    }

    public abstract boolean isHidden();

    public abstract void cleanup();

    public abstract void setSneaking(boolean sneaking);

    public abstract void setGlowing(boolean glowing);

    public abstract void hide();

    public abstract void track(Player viewer);

    public abstract void untrack(Player viewer);

    public abstract void setLocation(Location location);

    public abstract void setWorld(World world);

    /**
     * Shows every shown tag to the player again; with force, each is first taken from the player.
     */
    public static void refreshAllFor(Player player, boolean force) {
        for (AbstractPlayerTag tag : cache.asMap().values()) {
            if (force)
                tag.untrack(player);
            if (!tag.isHidden())
                tag.track(player);
        }
    }
}
