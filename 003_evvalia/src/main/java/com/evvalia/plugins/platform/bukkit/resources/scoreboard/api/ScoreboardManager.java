/*
 * Factory and registry for scoreboards: it creates displays, lines and boards, exposes every board
 * it holds, and tracks a repeating update task by its id.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public interface ScoreboardManager {

    /**
     * A negative id means no task; any id of 0 or above counts as running.
     */
    default boolean isRunningTask() {
        return getUpdateTask() >= 0;
    }

    int getUpdateTask();

    void startUpdateTask();

    Scoreboard createScoreboard(Player player, ScoreboardDisplay display, List<ScoreboardLine> lines);

    ScoreboardDisplay createDisplay(List<String> titles, double interval);

    ScoreboardLine createLine(double interval, List<String> line, ScoreboardLineCondition condition);

    Collection<Scoreboard> getScoreboards();

}
