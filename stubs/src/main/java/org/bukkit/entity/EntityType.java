// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
