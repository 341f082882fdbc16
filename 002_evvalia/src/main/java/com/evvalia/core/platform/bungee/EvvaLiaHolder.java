/*
 * Holds the BungeeCord side's shared objects: the loader, the Adventure audience provider and the
 * cache manager. init must run exactly once before getCacheManager, which throws
 * NullPointerException until then. The audience provider is set separately, through createAudience
 * or setAdventure, and stays null until one of them runs.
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
        // A second init throws rather than replacing the loader and cache manager that are already
        // in use.
        if (EvvaLiaHolder.instance != null) throw new IllegalArgumentException("Already set!");
        EvvaLiaHolder.instance = instance;
        EvvaLiaHolder.cacheManager = new CacheManager(instance);
    }

    public static BungeeLoader getInstance() {
        return instance;
    }

    public static BungeeAudiences getAdventure() {
        return adventure;
    }

    public static void setAdventure(Object adventure) {
        // The cast means any argument that is not a BungeeAudiences fails here with
        // ClassCastException.
        EvvaLiaHolder.adventure = (BungeeAudiences) adventure;
    }

    public static CacheManager getCacheManager() {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        if (cacheManager == null) throw new NullPointerException("CacheManager is not set!");
        return cacheManager;
    }

    public static void createAudience(BungeeLoader loader) {
        EvvaLiaHolder.adventure = BungeeAudiences.create(loader);
    }

}
