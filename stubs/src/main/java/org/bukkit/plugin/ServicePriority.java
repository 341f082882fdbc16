// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
