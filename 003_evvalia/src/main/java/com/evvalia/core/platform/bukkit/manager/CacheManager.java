/*
 * Keeps one CacheUser per online Bukkit player in the inherited cacheUsers map, keyed by UUID.
 * Lookups require the player to be online. Loads build and load a fresh CacheUser. Unloads run the
 * user's unload, fire CacheUnLoadEvent and then drop the entry.
 */
package com.evvalia.core.platform.bukkit.manager;

import com.evvalia.core.platform.bukkit.api.events.CacheUnLoadEvent;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CacheManager extends AbstractCacheManager<BukkitLoader, Player> {
    private final BukkitLoader plugin;

    public CacheManager(BukkitLoader instance) {
        super(instance);
        this.plugin = instance;
    }

    public static CacheManager getInstance() {
        return (CacheManager) AbstractCacheManager.getInstance();
    }

    public BukkitLoader plugin() {
        return plugin;
    }

    @Override
    public void setup() {
        getUserDatabase().setup();
    }

    @Override
    public CacheUser getCache(Player player) {
        // Both checks must pass: an offline player gets null even when an entry exists, and that
        // stale entry is invalidated here as a side effect.
        if (player.isOnline() && cacheUsers.asMap().containsKey(player.getUniqueId())) {
            return (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());
        } else {
            cacheUsers.invalidate(player.getUniqueId());
            return null;
        }
    }

    @Override
    public <T> T getCache(Player player, Class<?> type) {
        // Unlike the one-argument lookup, this skips the online check; the cast to T is unchecked,
        // so a wrong type fails only where the caller uses the result.
        final CacheUser cacheUser = (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());

        if (cacheUser != null) {
            return (T) cacheUser.getCache(type);
        }
        return null;
    }

    @Override
    public CacheUser loadCache(Player player) {
        CacheUser cacheUser = new CacheUser(player);
        cacheUser.load();
        return cacheUser;
    }

    @Override
    public void unloadCache(Player player) {
        // Going through getCache means an offline player's entry is only invalidated there, so no
        // unload call or event happens for that player.
        final CacheUser cacheUser = getCache(player);
        if (cacheUser == null) return;

        cacheUser.unload();
        Bukkit.getPluginManager().callEvent(new CacheUnLoadEvent(cacheUser));
        getCacheUsers().invalidate(player.getUniqueId());
    }
}
