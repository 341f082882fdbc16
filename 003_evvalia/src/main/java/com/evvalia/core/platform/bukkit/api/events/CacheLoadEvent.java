/*
 * Cancellable Bukkit event that carries the CacheUser whose data has just been loaded.
 * CacheUser.load fires it on the main thread right after the user is registered in the cache
 * manager.
 */
package com.evvalia.core.platform.bukkit.api.events;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

public class CacheLoadEvent extends BukkitCancellableEvent {
    private final CacheUser cacheUser;

    public CacheLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return cacheUser;
    }

    @Override
    public String toString() {
        return "CacheLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
