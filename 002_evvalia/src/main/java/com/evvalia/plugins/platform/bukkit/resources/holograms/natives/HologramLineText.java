/*
 * Supplies a line's text for a given viewer, so players can see different text.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.natives;

import org.bukkit.entity.Player;

public interface HologramLineText {

    String getText(Player player);
}
