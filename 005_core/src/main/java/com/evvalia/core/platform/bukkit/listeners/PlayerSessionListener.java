package com.evvalia.core.platform.bukkit.listeners;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.manager.CacheManager;
import com.evvalia.plugins.platform.commons.resources.player.InteractiveSession;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerChatEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerJoinEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerQuitEvent;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's cache when the player joins and unloads it when the player quits, and tells the
 * universal listeners of both. A chat message that answers a player's pending prompt
 * (InteractiveSession) goes to the prompt instead of the chat; any other goes through the universal
 * listeners, which may change or cancel it.
 */
public class PlayerSessionListener implements Listener {
    public static boolean debugLogging;

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        CacheManager cacheManager = EvvaLiaHolder.getCacheManager();
        if (cacheManager.getCacheUsers().asMap().containsKey(event.getPlayer().getUniqueId())) return;
        cacheManager.loadCache(event.getPlayer());
        UniversalEventManager.callEvent(new UniversalPlayerJoinEvent(UniversalPlayer.of(event.getPlayer())));
        if (debugLogging) EvvaLia.getInstance().getLoggingProvider().debug("Cache loaded: " + event.getPlayer().getName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UniversalEventManager.callEvent(new UniversalPlayerQuitEvent(UniversalPlayer.of(event.getPlayer())));
        EvvaLiaHolder.getCacheManager().unloadCache(event.getPlayer());
        if (debugLogging) EvvaLia.getInstance().getLoggingProvider().debug("Cache unloaded: " + event.getPlayer().getName());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        UniversalPlayerChatEvent chat = InteractiveSession.handleChat(UniversalPlayer.of(event.getPlayer()), event.getMessage());
        event.setMessage(chat.getMessage());
        if (chat.isCancelled()) event.setCancelled(true);
    }
}
