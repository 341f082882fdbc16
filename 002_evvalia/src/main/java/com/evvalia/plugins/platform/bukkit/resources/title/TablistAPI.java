package com.evvalia.plugins.platform.bukkit.resources.title;

import org.bukkit.entity.Player;

/**
 * Sets the header and footer of a player's tab list.
 */
public class TablistAPI {

    public static void sendTab(Player player, String header, String footer) {
        player.setPlayerListHeaderFooter(header, footer);
    }
}
