// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

// Named by the served XSeries library only; the project names no sound constant directly.
public enum Sound {
}
