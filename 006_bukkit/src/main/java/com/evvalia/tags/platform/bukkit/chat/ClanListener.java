/*
 * Each of the five SimpleClans handlers (join, kick, create, disband, tag change) walks the
 * affected clan's online members and asks each member's nametag handler to refresh, so displayed
 * tags follow clan changes. Members without a CacheTag are skipped. The handlers keep no state and
 * do not depend on one another, so they may fire in any order.
 */
package com.evvalia.tags.platform.bukkit.chat;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;

import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.events.CreateClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.DisbandClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerJoinedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerKickedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.TagChangeEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ClanListener implements Listener {

    @EventHandler
    private void onClanJoin(PlayerJoinedClanEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            CacheTag cache = CacheUser.getCache(clanPlayer.toPlayer(), CacheTag.class);

            // A null CacheTag means this member has no tag cache attached. Skipping the member
            // avoids a NullPointerException on getNametagHandler.
            if (cache == null) continue;

            cache.getNametagHandler().refresh();
        }
    }

    @EventHandler
    private void onClanKick(PlayerKickedClanEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            CacheTag cache = CacheUser.getCache(clanPlayer.toPlayer(), CacheTag.class);

            if (cache == null) continue;

            cache.getNametagHandler().refresh();
        }
    }

    @EventHandler
    private void onClanCreate(CreateClanEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            CacheTag cache = CacheUser.getCache(clanPlayer.toPlayer(), CacheTag.class);

            if (cache == null) continue;

            cache.getNametagHandler().refresh();
        }
    }

    @EventHandler
    private void onClanDisband(DisbandClanEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            CacheTag cache = CacheUser.getCache(clanPlayer.toPlayer(), CacheTag.class);

            if (cache == null) continue;

            cache.getNametagHandler().refresh();
        }
    }

    /**
     * A tag change alters the text every member shows, so all online members refresh, not just one
     * player.
     */
    @EventHandler
    private void onTagChange(TagChangeEvent event) {
        for (ClanPlayer clanPlayer : event.getClan().getOnlineMembers()) {
            CacheTag cache = CacheUser.getCache(clanPlayer.toPlayer(), CacheTag.class);

            if (cache == null) continue;

            cache.getNametagHandler().refresh();
        }
    }
}
