/*
 * Contract for a description entry with display data, an item form and an access check against a
 * guild.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface Description {

    String getId();

    String getName();

    List<String> getMessage();

    boolean onlyVips();

    boolean onlyAdmins();

    default boolean hasPermission(Guild guild) {
        // Admin-only always denies, even for premium guilds, because it is checked before the
        // premium rule.
        if (onlyAdmins()) return false;

        if (onlyVips() && !guild.isPremium()) return false;

        return true;
    }

    ItemStack toItem();

    boolean matchs(String name);
}
