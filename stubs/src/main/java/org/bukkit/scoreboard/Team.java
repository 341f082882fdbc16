// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.scoreboard;

public interface Team {
    void setNameTagVisibility(NameTagVisibility visibility);

    NameTagVisibility getNameTagVisibility();

    boolean hasEntry(String entry);

    void addEntry(String entry);

    void setPrefix(String prefix);

    void setSuffix(String suffix);

    void unregister();
}
