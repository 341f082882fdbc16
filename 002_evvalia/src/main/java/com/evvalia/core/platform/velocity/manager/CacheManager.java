/*
 * Velocity cache manager keying CacheUser entries by player UUID in the inherited cacheUsers
 * cache. loadCache builds and loads a CacheUser, which registers itself on success, then fires
 * CacheLoadEvent; unloadCache runs CacheUser.unload, which removes the entry, then fires
 * CacheUnLoadEvent.
 */
package com.evvalia.core.platform.velocity.manager;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.platform.velocity.api.events.CacheLoadEvent;
import com.evvalia.core.platform.velocity.api.events.CacheUnLoadEvent;
import com.evvalia.core.platform.velocity.cache.CacheUser;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

public class CacheManager extends AbstractCacheManager<VelocityLoader, Player> {

    private final VelocityLoader instance;
    private final ProxyServer proxy;

    public CacheManager(VelocityLoader instance) {
        super(instance);
        this.instance = instance;
        this.proxy = instance.getProxy();
    }

    public static CacheManager getInstance() {
        // Casts the shared base-class instance, so it throws ClassCastException if a different
        // manager subclass was registered.
        return (CacheManager) AbstractCacheManager.getInstance();
    }

    @Override
    public void setup() {
        getUserDatabase().setup();
    }

    @Override
    public CacheUser getCache(Player player) {
        // An entry is returned only for an active player; for an inactive one the entry is
        // invalidated as a side effect and null is returned.
        if (player.isActive() && cacheUsers.asMap().containsKey(player.getUniqueId()))
            return (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());

        cacheUsers.invalidate(player.getUniqueId());
        return null;
    }

    @Override
    public <T> T getCache(Player player, Class<?> type) {
        // No activity check here, unlike getCache(Player), so a disconnected player's child caches
        // stay readable until unload.
        final CacheUser cacheUser = (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());
        if (cacheUser != null) return (T) cacheUser.getCache(type);
        return null;
    }

    public VelocityLoader plugin() {
        return instance;
    }

    @Override
    public CacheUser loadCache(Player player) {
        CacheUser cacheUser = new CacheUser(player);
        // The event fires even when load disconnected the player and left no map entry.
        cacheUser.load();
        proxy.getEventManager().fire(new CacheLoadEvent(cacheUser));
        return cacheUser;
    }

    @Override
    public void unloadCache(Player player) {
        // The entry is read directly, so a player who has already disconnected is still unloaded
        // and the event fires.
        CacheUser cacheUser = (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());
        if (cacheUser == null) return;

        cacheUser.unload();
        proxy.getEventManager().fire(new CacheUnLoadEvent(cacheUser));
    }
}
