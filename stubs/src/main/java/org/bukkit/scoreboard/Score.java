// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
