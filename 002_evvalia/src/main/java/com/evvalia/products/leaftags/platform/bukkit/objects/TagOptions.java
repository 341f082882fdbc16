/*
 * Groups a tag's non-visual settings: icon as text and as an item, permission, aliases,
 * description, category, position, visibility and the glow and custom-suffix flags.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface TagOptions {

    Tag getTag();

    String getIconAsString();

    ItemStack getIcon();

    String getPermission();

    List<String> getAliases();

    List<String> getDescription();

    TagCategory getCategory();

    int getPosition();

    boolean isVisible();

    boolean isPlayerGlow();

    boolean isCustomSuffixAllowed();

}
