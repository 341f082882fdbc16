/*
 * Holds the Velocity side's shared objects: the loader, its ProxyServer and the cache manager.
 * Unlike the BungeeCord holder, a repeated init is silently ignored and the first loader is kept.
 * getProxy returns null until init has run, and getCacheManager throws NullPointerException until
 * then.
 */
package com.evvalia.core.platform.velocity;

import com.evvalia.core.platform.velocity.manager.CacheManager;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.proxy.ProxyServer;

public final class EvvaLiaHolder {

    private static VelocityLoader instance;
    private static ProxyServer proxy;
    private static CacheManager cacheManager;

    public static void init(VelocityLoader instance) {
        if (EvvaLiaHolder.instance != null) return;
        EvvaLiaHolder.instance = instance;
        EvvaLiaHolder.proxy = instance.getProxy();
        EvvaLiaHolder.cacheManager = new CacheManager(instance);
    }

    public static VelocityLoader getInstance() {
        return instance;
    }

    public static ProxyServer getProxy() {
        return proxy;
    }

    public static CacheManager getCacheManager() {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        if (cacheManager == null) throw new NullPointerException("CacheManager is not set!");
        return cacheManager;
    }

}
