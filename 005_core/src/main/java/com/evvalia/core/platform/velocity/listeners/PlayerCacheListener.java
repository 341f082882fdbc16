package com.evvalia.core.platform.velocity.listeners;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.manager.CacheManager;
import com.evvalia.plugins.platform.commons.resources.player.InteractiveSession;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;

/**
 * Loads a player's cache after login and unloads it on disconnect, the Velocity twin of the
 * BungeeCord PlayerCacheListener. A chat message that answers a player's pending prompt
 * (InteractiveSession) goes to the prompt instead of the server.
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

    @Subscribe
    public void onChat(PlayerChatEvent event) {
        UniversalPlayer<?> player = UniversalPlayer.of(event.getPlayer());
        if (InteractiveSession.consumeChatInput(player, event.getMessage()) || InteractiveSession.shouldKeepChatCancelled(player, event.getMessage()))
            event.setResult(PlayerChatEvent.ChatResult.denied());
    }
}
