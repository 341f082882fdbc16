// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);

    void setDisplayName(String displayName);

    Score getScore(String entry);

    void unregister();
}
