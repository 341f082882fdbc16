/*
 * Prize rarity by id, name, color and display name, with placeholder substitution.
 */
package com.evvalia.products.leafcrates.platform.bukkit.objects;

public interface Rarity {

    String getId();

    String getName();

    String getColor();

    String getDisplayName();

    String applyPlaceholders(String s);

}
