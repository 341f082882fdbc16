/*
 * Contract for an icon entry with display data, an item form, and the same admin-then-premium
 * access check as Description.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import org.bukkit.inventory.ItemStack;

public interface Icon {

    String getId();

    String getName();

    boolean onlyVips();

    boolean onlyAdmins();

    default boolean hasPermission(Guild guild) {
        if (onlyAdmins()) return false;

        if (onlyVips() && !guild.isPremium()) return false;

        return true;
    }

    ItemStack toItem();

    boolean matchs(String name);

}
