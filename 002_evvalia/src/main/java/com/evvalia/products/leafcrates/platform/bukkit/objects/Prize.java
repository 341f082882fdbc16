/*
 * Read-only view of a crate prize: id, display text, rarity, chance and icon, with commands
 * resolved for a given player.
 */
package com.evvalia.products.leafcrates.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Prize {

    String getId();

    String getDisplayName();

    List<String> getLore();

    List<String> getCommands(Player player);

    List<String> getBroadcast();

    Rarity getRarity();

    double getChance();

    ItemStack getIcon();

}
