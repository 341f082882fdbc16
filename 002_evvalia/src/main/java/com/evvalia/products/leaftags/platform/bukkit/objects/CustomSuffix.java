package com.evvalia.products.leaftags.platform.bukkit.objects;

import org.bukkit.entity.Player;

/**
 * A suffix that players may pick beside their tag.
 */
public interface CustomSuffix {

    boolean matchs(String input);

    boolean hasPermission(Player player);
}
