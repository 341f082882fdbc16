/*
 * Cancellable Velocity event carrying a loaded CacheUser; CacheManager.loadCache fires it once
 * CacheUser.load returns, whether or not loading succeeded.
 */
package com.evvalia.core.platform.velocity.api.events;

import com.evvalia.core.platform.velocity.cache.CacheUser;
import com.evvalia.plugins.platform.velocity.resources.VelocityCancellableEvent;

public class CacheLoadEvent extends VelocityCancellableEvent {

    private final CacheUser cacheUser;

    public CacheLoadEvent(CacheUser cacheUser) {
        this.cacheUser = cacheUser;
    }

    public CacheUser getCacheUser() {
        return cacheUser;
    }

    @Override
    public String toString() {
        // The name comes from the wrapped user's Velocity username.
        return "CacheLoadEvent{" +
                "player=" + cacheUser.getName() +
                '}';
    }
}
