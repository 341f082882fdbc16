/*
 * Holds the proxy plugin instance, its CacheManager and its Adventure audience provider in static
 * fields for global access; init must run first and builds the CacheManager, while the audience
 * provider is set separately.
 */
package com.evvalia.core.platform.bungee;

import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.commons.resources.kyori.platform.bungeecord.BungeeAudiences;

public final class EvvaLiaHolder {
    private static BungeeLoader instance;
    private static BungeeAudiences adventure;
    
    private static CacheManager cacheManager;

    public static void init(BungeeLoader instance) {
        // A second init throws, so the instance and the CacheManager built from it are set once.
        if (EvvaLiaHolder.instance != null) {
            throw new IllegalArgumentException("Already set!");
        }
        EvvaLiaHolder.instance = instance;
        cacheManager = new CacheManager(instance);
    }

    public static BungeeLoader getInstance() {
        return instance;
    }

    public static BungeeAudiences getAdventure() {
        return adventure;
    }

    public static void setAdventure(Object adventure) {
        // Any object that is not a BungeeAudiences fails here with a ClassCastException.
        EvvaLiaHolder.adventure = (BungeeAudiences) adventure;
    }

    public static CacheManager getCacheManager() {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        if (cacheManager == null) throw new NullPointerException("CacheManager is not set!");
        return cacheManager;
    }
}
