/*
 * Names a tag category by id, name, color and display name.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

public interface TagCategory {

    String getId();

    String getName();

    String getColor();

    String getDisplayName();

}
