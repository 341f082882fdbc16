package com.evvalia.core.platform.velocity.listeners;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.manager.CacheManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;

/**
 * Loads a player's cache after login and unloads it on disconnect, the Velocity twin of the
 * BungeeCord PlayerCacheListener.
 */
public class PlayerCacheListener {

    @Subscribe
    public void onPostLogin(PostLoginEvent event) {
        CacheManager cacheManager = EvvaLiaHolder.getCacheManager();
        if (!cacheManager.getCacheUsers().asMap().containsKey(event.getPlayer().getUniqueId()))
            cacheManager.loadCache(event.getPlayer());
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        EvvaLiaHolder.getCacheManager().unloadCache(event.getPlayer());
    }
}
