// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

// Named by the served XSeries library only; the project names no sound constant directly. One
// sound of the 1.8 servers, for XSeries' XSound to find.
public enum Sound {
    LEVEL_UP
}
