/*
 * Keeps the proxy's per-player cache in step with logins and disconnects, and bridges proxy chat
 * and session events to the platform-independent event system. A post-login loads the player's
 * cache and fires a universal join event, but only when no entry for that player's UUID already
 * exists. A disconnect fires a universal quit event and then unloads the cache. The cache manager
 * is fetched from the shared holder on every call rather than stored.
 */
package com.evvalia.core.platform.bungee.listeners;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.plugins.platform.commons.resources.player.InteractiveSession;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerChatEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerJoinEvent;
import com.evvalia.plugins.platform.universal.events.UniversalPlayerQuitEvent;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerCacheListener implements Listener {
   @EventHandler
   public void onPlayerDisconnect(PlayerDisconnectEvent event) {
      // The quit event is fired before the cache is unloaded, so it runs while the player's cache
      // entry is still present.
      UniversalEventManager.callEvent(new UniversalPlayerQuitEvent(UniversalPlayer.of(event.getPlayer())));
      this.getCacheManager().unloadCache(event.getPlayer());
   }

   public CacheManager getCacheManager() {
      return EvvaLiaHolder.getCacheManager();
   }

   @EventHandler
   public void onPostLogin(PostLoginEvent event) {
      // An existing entry means the player is already loaded, so neither the load nor the join
      // event is repeated.
      if (!this.getCacheManager().getCacheUsers().asMap().containsKey(event.getPlayer().getUniqueId())) {
         this.getCacheManager().loadCache(event.getPlayer());
         UniversalEventManager.callEvent(new UniversalPlayerJoinEvent(UniversalPlayer.of(event.getPlayer())));
      }
   }

   // A chat message (not a command) that answers a player's pending prompt goes to the prompt; any
   // other goes through the universal listeners, which may change or cancel it.
   @EventHandler
   public void onChat(ChatEvent event) {
      if (event.isCommand()) return;
      UniversalPlayerChatEvent chat = InteractiveSession.handleChat(UniversalPlayer.of(event.getSender()), event.getMessage());
      event.setMessage(chat.getMessage());
      // Only ever sets cancellation to true, so an event that another listener has already
      // cancelled stays cancelled.
      if (chat.isCancelled()) event.setCancelled(true);
   }
}
