/*
 * Describes a medal's display text, permission, icon and item, with player-aware variants for
 * prefix, suffix and icon, and a permission check built on the permission getter.
 */
package com.evvalia.products.leafmedals.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface Medal {

    String getId();

    String getName();

    String getColor();

    String getPrefix();

    String getSuffix();

    String getPrefix(Player player);

    String getSuffix(Player player);

    String getPreset();

    String getPermission();

    String getRarity();

    String getIcon();

    String getIcon(Player player);

    String getItemId();

    ItemStack getItem();

    List<String> getDescription();

    boolean matchs(String id);

    String applyPlaceholders(Player player, String line);

    default boolean hasPermission(Player player) {
        // A null or offline player never passes.
        if (player == null || !player.isOnline()) {
            return false;
        }

        final String permission = getPermission();
        // A null or empty permission means the medal is open to every online player.
        if (permission == null || permission.isEmpty()) {
            return true;
        }

        return player.hasPermission(permission);
    }

}
