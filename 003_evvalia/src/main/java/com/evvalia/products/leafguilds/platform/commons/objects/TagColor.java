/*
 * Contract for a tag color entry with an item form, a tag formatter, and the admin-then-premium
 * access check shared with Icon.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

import org.bukkit.inventory.ItemStack;

public interface TagColor {

    String getId();

    String getName();

    boolean onlyVips();

    boolean onlyAdmins();

    default boolean hasPermission(Guild guild) {
        if (onlyAdmins()) return false;

        if (onlyVips() && !guild.isPremium()) return false;

        return true;
    }

    String getFormatted(String tag);
    ItemStack toItem();

    boolean matchs(String name);
}
