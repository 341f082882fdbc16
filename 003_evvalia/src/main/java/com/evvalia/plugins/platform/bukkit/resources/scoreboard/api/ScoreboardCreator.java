/*
 * Fluent builder that collects one title display and an ordered list of lines, each created
 * through the scoreboard manager held by EvvaLiaHolder, then passes them to createScoreboard for a
 * given player. A single string becomes a one-element list with interval 0, so a plain title or
 * line is the one-frame case of the animated overloads. send also pushes the built board into the
 * player's cache, while create and build only return it.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

public class ScoreboardCreator {

    private List<ScoreboardLine> lines;
    /**
     * Stays null until setTitle or setTitles is called; create and send pass it on as it is.
     */
    private ScoreboardDisplay title;

    public ScoreboardCreator() {
        this.lines = new ArrayList<>();
    }

    public ScoreboardDisplay getTitle() {
        return title;
    }

    public ScoreboardCreator setTitle(String title) {
        return setTitles(0, Collections.singletonList(title));
    }

    public List<ScoreboardLine> getLines() {
        return lines;
    }

    public ScoreboardCreator setTitles(double interval, String... title) {
        return setTitles(interval, Arrays.asList(title));
    }

    public ScoreboardCreator setTitles(double interval, List<String> title) {
        // Each call replaces the previous title display instead of adding frames to it.
        this.title = EvvaLiaHolder.getScoreboardManager().createDisplay(title, interval);
        return this;
    }

    public ScoreboardCreator addLine(String line) {
        return addLine(0, Collections.singletonList(line), null);
    }

    public ScoreboardCreator addLine(String line, ScoreboardLineCondition condition) {
        return addLine(0, Collections.singletonList(line), condition);
    }

    public ScoreboardCreator addLine(double interval, List<String> line) {
        return addLine(interval, line, null);
    }

    public ScoreboardCreator addLine(double interval, List<String> line, ScoreboardLineCondition condition) {
        // Lines keep insertion order, and adding the same text twice gives two separate entries.
        this.lines.add(EvvaLiaHolder.getScoreboardManager().createLine(interval, line, condition));
        return this;
    }

    public void send(Player player) {
        EvvaLiaHolder.getCacheManager().getCache(player).sendScoreboard(EvvaLiaHolder.getScoreboardManager().createScoreboard(
                player,
                title,
                lines
        ));
    }

    public Scoreboard create(Player player) {
        return EvvaLiaHolder.getScoreboardManager().createScoreboard(
                player,
                title,
                lines
        );
    }

    public Scoreboard build(Player player) {
        return create(player);
    }

}
