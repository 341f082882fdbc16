/*
 * One scoreboard line, with an id, its text frames and interval, the frame now shown and the
 * condition attached to it.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import java.util.List;

public interface ScoreboardLine {

    int getId();

    boolean isAnimated();

    double getInterval();

    Scoreboard getScoreboard();

    List<String> getLines();

    String getCurrentLine();

    ScoreboardLineCondition getCondition();

}
