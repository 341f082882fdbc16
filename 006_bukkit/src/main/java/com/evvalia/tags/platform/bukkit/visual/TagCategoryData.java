package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.products.leaftags.platform.bukkit.objects.TagCategory;

/**
 * A category of categories.yml: its key, name, color and display name.
 */
public class TagCategoryData implements TagCategory {

    private final String id;
    private final String name;
    private final String color;
    private final String displayName;

    public TagCategoryData(String id, String name, String color, String displayName) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
