/*
 * Proxy event that carries one CacheUser; CacheManager.unloadCache fires it after CacheUser.unload
 * has marked the user offline and dropped its cache entry, and toString prints only the player's
 * name.
 */
package com.evvalia.core.platform.bungee.api.events;

import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;

/**
 * This event is called when a player data be decomposed.
 */
public class CacheUnLoadEvent extends BungeeCancellableEvent {

    private final CacheUser cacheUser;

    public CacheUnLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return this.cacheUser;
    }

    @Override
    public String toString() {
        return "CacheUnLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
