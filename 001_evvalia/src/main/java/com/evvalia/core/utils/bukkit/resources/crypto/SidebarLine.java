package com.evvalia.core.utils.bukkit.resources.crypto;

import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * A player's sidebar: a title and lines, shown on a scoreboard of its own. Each line is a team
 * whose entry is an invisible colour code, so the subclass renders a line as that team's prefix
 * and suffix; the first line stands on top.
 */
public abstract class SidebarLine {

    /** The invisible entry of each line: one colour code per index. */
    protected static final String[] defaultLines = Arrays.stream(ChatColor.values()).map(ChatColor::toString).toArray(String[]::new);

    private final Player player;
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final List<Object> lines = new ArrayList<>();
    private boolean destroyed;

    public SidebarLine(Player player) {
        this.player = player;
        this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        this.objective = scoreboard.registerNewObjective("sidebar", "dummy");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        player.setScoreboard(scoreboard);
    }

    /** Sets the title. */
    public void setValue(Object value) {
        objective.setDisplayName(normalizeObject(value));
    }

    public void setLines(Object[] values) {
        int previous = lines.size();
        lines.clear();
        lines.addAll(Arrays.asList(values));
        for (int index = lines.size(); index < previous; index++) clearLine(index);
        for (int index = 0; index < lines.size(); index++) render(index);
    }

    public void updateLine(int index, Object value) {
        if (index >= lines.size()) {
            // A new last line moves the others' scores, so all are shown again.
            while (lines.size() <= index) lines.add(null);
            lines.set(index, value);
            for (int line = 0; line < lines.size(); line++) render(line);
            return;
        }
        lines.set(index, value);
        render(index);
    }

    public void removeLine(int index) {
        if (index >= lines.size()) return;
        List<Object> rest = new ArrayList<>(lines);
        rest.remove(index);
        setLines(rest.toArray());
    }

    public Object getLineValue(int index) {
        Object value = lines.get(index);
        return value == null ? getDefaultLine() : value;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        for (int index = 0; index < lines.size(); index++) clearLine(index);
        objective.unregister();
        destroyed = true;
    }

    /** Shows line index: the subclass sets its team's prefix and suffix. */
    protected abstract void updateLine(int index) throws Throwable;

    protected abstract Object getDefaultLine();

    protected abstract String normalizeObject(Object value);

    protected abstract Object resolveObject(Object value) throws Throwable;

    protected void setTeamLine(int index, Teams mode, String prefix, String suffix) {
        String name = "line-" + index;
        Team team = scoreboard.getTeam(name);
        if (team == null) {
            team = scoreboard.registerNewTeam(name);
            team.addEntry(defaultLines[index]);
        }
        team.setPrefix(prefix);
        team.setSuffix(suffix);
        objective.getScore(defaultLines[index]).setScore(lines.size() - 1 - index);
    }

    private void render(int index) {
        try {
            updateLine(index);
        } catch (Throwable e) {
            throw new IllegalStateException("Could not show line " + index, e);
        }
    }

    private void clearLine(int index) {
        Team team = scoreboard.getTeam("line-" + index);
        if (team != null) team.unregister();
        scoreboard.resetScores(defaultLines[index]);
    }

    /** Finds a class by its name for the subclass's method look-up. */
    protected static final class LookupHelper {
        private LookupHelper() {
        }

        static Class<?> forName(String name) throws ClassNotFoundException {
            return Class.forName(name);
        }
    }

    /** What the server can show. */
    public enum Settings {
        config;

        /** Lines and titles longer than 16 and 32 characters are shown from 1.13 on. */
        public boolean isLongMode() {
            return BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_13);
        }
    }

    /** How a line's team is sent: the sidebar only updates the teams it made. */
    public enum Teams {
        teamName
    }
}
