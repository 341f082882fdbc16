// Part of the stand-in Bukkit host: an in-memory scoreboard that keeps its objectives' titles, teams
// and scores, so a player's sidebar can be read back.
package standin.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.NameTagVisibility;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class StandInScoreboard implements Scoreboard {
    final Map<String, StandInTeam> teams = new LinkedHashMap<>();
    final Map<String, StandInObjective> objectives = new LinkedHashMap<>();

    @Override
    public Team getTeam(String name) {
        return teams.get(name);
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " already exists");
        StandInTeam team = new StandInTeam(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("Objective " + name + " already exists");
        StandInObjective objective = new StandInObjective(name);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public void resetScores(String entry) {
        objectives.values().forEach(objective -> objective.scores.remove(entry));
    }

    /** The sidebar as shown: title, then each line (team prefix + entry + suffix) by score, highest first. */
    public String sidebar() {
        StandInObjective objective = objectives.values().stream().filter(o -> o.slot == DisplaySlot.SIDEBAR).findFirst().orElse(null);
        if (objective == null) return "";
        StringBuilder text = new StringBuilder(objective.displayName);
        objective.scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(score -> {
            StandInTeam team = teams.values().stream().filter(t -> t.entries.containsKey(score.getKey())).findFirst().orElse(null);
            text.append('\n').append(team == null ? score.getKey() : team.prefix + score.getKey() + team.suffix);
        });
        return text.toString();
    }

    class StandInTeam implements Team {
        final String name;
        final Map<String, Boolean> entries = new LinkedHashMap<>();
        String prefix = "", suffix = "";
        NameTagVisibility nameTagVisibility;

        StandInTeam(String name) {
            this.name = name;
        }

        @Override
        public void setNameTagVisibility(NameTagVisibility visibility) {
            nameTagVisibility = visibility;
        }

        @Override
        public NameTagVisibility getNameTagVisibility() {
            return nameTagVisibility;
        }

        @Override
        public boolean hasEntry(String entry) {
            return entries.containsKey(entry);
        }

        @Override
        public void addEntry(String entry) {
            entries.put(entry, true);
        }

        @Override
        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public void unregister() {
            teams.remove(name);
        }
    }

    class StandInObjective implements Objective {
        final String name;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        String displayName = "";
        DisplaySlot slot;

        StandInObjective(String name) {
            this.name = name;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            this.slot = slot;
        }

        @Override
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public Score getScore(String entry) {
            return score -> scores.put(entry, score);
        }

        @Override
        public void unregister() {
            objectives.remove(name);
        }
    }
}
