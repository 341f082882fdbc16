// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);

    Team registerNewTeam(String name);

    Objective registerNewObjective(String name, String criteria);

    void resetScores(String entry);
}
