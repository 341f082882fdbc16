/*
 * Cancellable Velocity event carrying the CacheUser being removed; CacheManager.unloadCache fires
 * it only after CacheUser.unload has run.
 */
package com.evvalia.core.platform.velocity.api.events;

import com.evvalia.core.platform.velocity.cache.CacheUser;
import com.evvalia.plugins.platform.velocity.resources.VelocityCancellableEvent;

public class CacheUnLoadEvent extends VelocityCancellableEvent {

    private final CacheUser cacheUser;

    public CacheUnLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return cacheUser;
    }

    @Override
    public String toString() {
        // The name comes from the wrapped user's Velocity username.
        return "CacheUnLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
