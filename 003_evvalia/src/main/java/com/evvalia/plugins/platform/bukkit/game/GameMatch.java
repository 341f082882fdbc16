/*
 * Tracks the players of one match in a Caffeine cache keyed by Bukkit Player, under a random UUID
 * id fixed at construction. Callers edit the shared cache directly, and getAlivePlayers filters
 * its current values by GamePlayer::isAlive.
 */
package com.evvalia.plugins.platform.bukkit.game;

import com.evvalia.plugins.platform.bukkit.game.player.GamePlayer;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public abstract class GameMatch {

    private final String id = UUID.randomUUID().toString();
    /**
     * The builder sets no size or expiry limits, so entries stay until a caller removes them.
     */
    private Cache<Player, GamePlayer> players = Caffeine.newBuilder().build();

    public String getId() {
        return this.id;
    }

    public List<GamePlayer> getAlivePlayers() {
        // Collects into a new list on each call, so later changes to the cache do not show up in a
        // list already returned.
        return this.players.asMap().values().stream().filter(GamePlayer::isAlive).collect(Collectors.toList());
    }

    /**
     * Returns the live cache itself, not a copy.
     */
    public Cache<Player, GamePlayer> getPlayers() {
        return this.players;
    }

}
