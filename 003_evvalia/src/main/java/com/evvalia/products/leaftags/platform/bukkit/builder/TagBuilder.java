/*
 * Collects the settings of a new tag through chained setters, each of which returns the builder;
 * build then hands the builder to the registered LeafTagsAPI's buildTag, which turns it into a
 * Tag. The getters fill gaps: a null prefix or suffix reads as an empty string, and the tablist
 * prefix and suffix fall back to them.
 */
package com.evvalia.products.leaftags.platform.bukkit.builder;

import com.evvalia.products.leaftags.platform.bukkit.LeafTagsAPI;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagBuilder {

    private final String id;
    private String name;
    private String color;
    private String prefix;
    private String suffix;
    private String tablistPrefix;
    private String tablistSuffix;
    private String aboveName;

    private String permission;
    private String icon;
    private String preset;
    /**
     * Both lists start empty and mutable, and the getters return the held list itself, so changes
     * made through a getter alter the builder.
     */
    private List<String> aliases = new ArrayList<>();
    private List<String> description = new ArrayList<>();
    private int position;
    private boolean visibile;
    private boolean customSuffixAllowed;

    /**
     * Defaults are visible, no custom suffix, icon "name_tag", empty color and position 26; name,
     * permission, preset, aboveName and the tablist texts stay null until set.
     */
    public TagBuilder(String id) {
        this.id = id;
        this.visibile = true;
        this.customSuffixAllowed = false;
        this.icon = "name_tag";
        this.color = "";
        this.position = 26;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TagBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public String getColor() {
        return color;
    }

    public TagBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public String getPrefix() {
        if (prefix == null) return "";
        return prefix;
    }

    public TagBuilder setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public String getSuffix() {
        if (suffix == null) return "";
        return suffix;
    }

    public TagBuilder setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    /**
     * Example: with prefix "[A]" and no tablist prefix this returns "[A]"; with neither set it
     * returns "". An explicit "" tablist prefix is returned as is, not replaced by the prefix.
     */
    public String getTablistPrefix() {
        if (tablistPrefix == null) {
            return getPrefix();
        } else {
            return tablistPrefix;
        }
    }

    public TagBuilder setTablistPrefix(String tablistPrefix) {
        this.tablistPrefix = tablistPrefix;
        return this;
    }

    public String getTablistSuffix() {
        if (tablistSuffix == null) {
            return getSuffix();
        } else {
            return tablistSuffix;
        }
    }

    public TagBuilder setTablistSuffix(String tablistSuffix) {
        this.tablistSuffix = tablistSuffix;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public TagBuilder setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /**
     * Stores the given reference without copying, so passing null makes getAliases return null;
     * setDescription works the same way.
     */
    public TagBuilder setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The value is stored with no range check; it stays 26 unless set.
     */
    public TagBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public boolean isVisibile() {
        return visibile;
    }

    public TagBuilder setVisibile(boolean visibile) {
        this.visibile = visibile;
        return this;
    }

    public boolean isCustomSuffixAllowed() {
        return customSuffixAllowed;
    }

    public TagBuilder setCustomSuffixAllowed(boolean customSuffixAllowed) {
        this.customSuffixAllowed = customSuffixAllowed;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public TagBuilder setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getPreset() {
        return preset;
    }

    public TagBuilder setPreset(String preset) {
        this.preset = preset;
        return this;
    }

    public List<String> getDescription() {
        return description;
    }

    public TagBuilder setDescription(List<String> description) {
        this.description = description;
        return this;
    }

    /**
     * Unlike the prefix and suffix getters, this has no fallback and returns null when never set.
     */
    public String getAboveName() {
        return aboveName;
    }

    public TagBuilder setAboveName(String aboveName) {
        this.aboveName = aboveName;
        return this;
    }

    /**
     * Reaches the API through LeafTagsAPI.getApi(), so LeafTagsAPIHolder.init must have run before
     * this is called.
     */
    public Tag build() {
        return LeafTagsAPI.getApi().buildTag(this);
    }

}
