// Stand-in for CraftBukkit 1.8 R3 (not served here): only the members this project uses.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.entity.Player;

public interface CraftPlayer extends Player {
}
