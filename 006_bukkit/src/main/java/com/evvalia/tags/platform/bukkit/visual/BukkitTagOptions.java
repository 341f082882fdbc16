package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagCategory;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagOptions;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * The options of a tag: menu icon, category, position, visibility, glow, custom suffix,
 * permission, description and aliases.
 */
public class BukkitTagOptions implements TagOptions {

    private String icon;
    private final TagCategoryData category;
    private final int position;
    private final boolean visible;
    private final boolean playerGlow;
    private final boolean customSuffix;
    private String permission;
    private final List<String> description;
    private final List<String> aliases;
    private Tag tag;

    public BukkitTagOptions(String icon, TagCategoryData category, int position, boolean visible, boolean playerGlow,
                            boolean customSuffix, String permission, List<String> description, List<String> aliases) {
        this.icon = icon;
        this.category = category;
        this.position = position;
        this.visible = visible;
        this.playerGlow = playerGlow;
        this.customSuffix = customSuffix;
        this.permission = permission;
        // A tag without a description has an empty one.
        this.description = description == null ? new ArrayList<>() : description;
        this.aliases = aliases == null ? new ArrayList<>() : aliases;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public String getIconAsString() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public ItemStack getIcon() {
        return icon == null ? null : ItemCreator.buildFrom(icon).build();
    }

    @Override
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public List<String> getAliases() {
        return aliases;
    }

    @Override
    public List<String> getDescription() {
        return description;
    }

    public TagCategoryData getBukkitCategory() {
        return category;
    }

    @Override
    public TagCategory getCategory() {
        return category;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isPlayerGlow() {
        return playerGlow;
    }

    @Override
    public boolean isCustomSuffixAllowed() {
        return customSuffix;
    }
}
