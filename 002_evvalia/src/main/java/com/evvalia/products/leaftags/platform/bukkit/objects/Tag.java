/*
 * Describes a tag split into acquisition, options and visual parts, with defaults for aliases,
 * animation, variations and permission checks built on them.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;

public interface Tag {

    String getId();

    TagAcquisition getAcquisition();

    TagOptions getOptions();

    TagVisual getVisual();

    String applyPlaceholders(Player player, String string);

    boolean isFromApi();

    boolean matchs(String input);

    default boolean hasAliases() {
        return !getOptions().getAliases().isEmpty();
    }

    default boolean isAnimated() {
        return false;
    }

    /**
     * A null or offline player is refused, even for a tag without a permission; otherwise a null
     * or empty permission grants access, and any other is checked with Bukkit's hasPermission.
     */
    default boolean hasPermission(Player player) {
        if (player == null || !player.isOnline()) {
            return false;
        }

        String permission = getOptions().getPermission();
        if (permission == null || permission.isEmpty()) {
            return true;
        }

        return player.hasPermission(permission);
    }

    default List<String> getVariations() {
        return null;
    }

}
