package com.evvalia.core.platform.velocity.listeners;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.manager.CacheManager;
import com.evvalia.plugins.platform.commons.resources.player.InteractiveSession;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerChatEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerJoinEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerQuitEvent;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;

/**
 * Loads a player's cache after login and unloads it on disconnect, the Velocity twin of the
 * BungeeCord PlayerCacheListener, telling the universal listeners of both. A chat message that
 * answers a player's pending prompt (InteractiveSession) goes to the prompt instead of the server;
 * any other goes through the universal listeners, which may change or cancel it.
 */
public class PlayerCacheListener {

    @Subscribe
    public void onPostLogin(PostLoginEvent event) {
        CacheManager cacheManager = EvvaLiaHolder.getCacheManager();
        if (cacheManager.getCacheUsers().asMap().containsKey(event.getPlayer().getUniqueId())) return;
        cacheManager.loadCache(event.getPlayer());
        UniversalEventManager.callEvent(new UniversalPlayerJoinEvent(UniversalPlayer.of(event.getPlayer())));
    }

    @Subscribe
    public void onDisconnect(DisconnectEvent event) {
        UniversalEventManager.callEvent(new UniversalPlayerQuitEvent(UniversalPlayer.of(event.getPlayer())));
        EvvaLiaHolder.getCacheManager().unloadCache(event.getPlayer());
    }

    @Subscribe
    public void onChat(PlayerChatEvent event) {
        UniversalPlayerChatEvent chat = InteractiveSession.handleChat(UniversalPlayer.of(event.getPlayer()), event.getMessage());
        if (chat.isCancelled()) event.setResult(PlayerChatEvent.ChatResult.denied());
        else if (!chat.getMessage().equals(event.getMessage())) event.setResult(PlayerChatEvent.ChatResult.message(chat.getMessage()));
    }
}
