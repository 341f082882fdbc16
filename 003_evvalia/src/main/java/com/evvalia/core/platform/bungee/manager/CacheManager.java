/*
 * Keeps CacheUser entries for proxy players in the inherited cacheUsers map keyed by UUID.
 * loadCache creates a CacheUser, starts its load and fires CacheLoadEvent; the entry itself is
 * added later by CacheUser.load. unloadCache runs the user's unload, which removes the entry, then
 * fires CacheUnLoadEvent.
 */
package com.evvalia.core.platform.bungee.manager;

import com.evvalia.core.platform.bungee.api.events.CacheLoadEvent;
import com.evvalia.core.platform.bungee.api.events.CacheUnLoadEvent;
import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CacheManager extends AbstractCacheManager<BungeeLoader, ProxiedPlayer> {
    private final BungeeLoader instance;

    public CacheManager(BungeeLoader instance) {
        super(instance);
        this.instance = instance;
    }

    public static CacheManager getInstance() {
        return (CacheManager) AbstractCacheManager.getInstance();
    }

    @Override
    public void setup() {
        getUserDatabase().setup();
    }

    @Override
    public CacheUser getCache(ProxiedPlayer player) {
        // A player who is not connected gets null, and any entry still held for them is
        // invalidated here.
        if (player.isConnected() && cacheUsers.asMap().containsKey(player.getUniqueId())) {
            return (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());
        } else {
            cacheUsers.invalidate(player.getUniqueId());
            return null;
        }
    }

    @Override
    public <T> T getCache(ProxiedPlayer player, Class<?> type) {
        // No connection check here: the user's typed cache is returned whenever an entry is
        // present, with an unchecked cast to T.
        final CacheUser cacheUser = (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());

        if (cacheUser != null) {
            return (T) cacheUser.getCache(type);
        }

        return null;
    }

    public BungeeLoader plugin() {
        return instance;
    }

    @Override
    public CacheUser loadCache(ProxiedPlayer player) {
        CacheUser cacheUser = new CacheUser(player);
        cacheUser.load();
        // load only schedules its database work, so this event can fire before the user is in
        // cacheUsers or its record is stored.
        ProxyServer.getInstance().getPluginManager().callEvent(new CacheLoadEvent(cacheUser));

        return cacheUser;
    }

    @Override
    public void unloadCache(ProxiedPlayer player) {
        // The entry is read directly, so a player who has already disconnected is still unloaded
        // and the event fires.
        final CacheUser cacheUser = (CacheUser) cacheUsers.getIfPresent(player.getUniqueId());
        if (cacheUser == null) return;

        // unload itself invalidates the map entry, so nothing is removed here after the event.
        cacheUser.unload();
        ProxyServer.getInstance().getPluginManager().callEvent(new CacheUnLoadEvent(cacheUser));
    }
}
