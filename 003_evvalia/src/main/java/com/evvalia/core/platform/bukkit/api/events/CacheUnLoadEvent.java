/*
 * Cancellable Bukkit event that carries a CacheUser, the unload counterpart of CacheLoadEvent.
 * toString needs a non-null CacheUser because it reads the user's name.
 */
package com.evvalia.core.platform.bukkit.api.events;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

public class CacheUnLoadEvent extends BukkitCancellableEvent {
    private final CacheUser cacheUser;

    public CacheUnLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return cacheUser;
    }

    @Override
    public String toString() {
        return "CacheUnLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
