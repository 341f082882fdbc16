/*
 * Title of a scoreboard, holding its list of title frames, the interval between them and the frame
 * currently shown.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import java.util.List;

public interface ScoreboardDisplay {

    boolean isAnimated();

    double getInterval();

    Scoreboard getScoreboard();

    List<String> getTitles();

    String getCurrentTitle();

}
