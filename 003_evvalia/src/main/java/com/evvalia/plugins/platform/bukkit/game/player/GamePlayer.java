package com.evvalia.plugins.platform.bukkit.game.player;

/**
 * A player taking part in a game match.
 */
public interface GamePlayer {

    boolean isAlive();
}
