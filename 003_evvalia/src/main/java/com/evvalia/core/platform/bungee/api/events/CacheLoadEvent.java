/*
 * Proxy event that carries one CacheUser; CacheManager.loadCache fires it once a user's load has
 * been started, and toString prints only the player's name.
 */
package com.evvalia.core.platform.bungee.api.events;

import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;

/**
 * This event is called when a player data be created.
 */
public class CacheLoadEvent extends BungeeCancellableEvent {

    private final CacheUser cacheUser;

    public CacheLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return this.cacheUser;
    }

    @Override
    public String toString() {
        return "CacheLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
