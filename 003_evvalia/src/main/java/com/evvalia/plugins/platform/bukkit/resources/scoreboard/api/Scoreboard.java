/*
 * Contract for a scoreboard tied to one player, exposing its title display, its lines, whether
 * parts animate, and calls to refresh or tear it down.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import java.util.List;

import org.bukkit.entity.Player;

public interface Scoreboard {

    Player getPlayer();

    ScoreboardDisplay getTitle();

    List<ScoreboardLine> getLines();

    List<ScoreboardLine> getBuiltLines();

    boolean isTitleAnimated();

    boolean isAnimated();

    void destroy();

    void update();

}
