/*
 * Collects the settings of one tag through chained setters, each returning this same builder, and
 * build hands the builder to LeafTagsAPI.getApi().buildTag to produce a Tag. The constructor fills
 * in defaults, so an untouched builder is visible, disallows custom suffixes, uses the "name_tag"
 * icon, an empty color and position 26, has price -1 and is not obtainable. The prefix, suffix and
 * tablist getters fall back instead of returning null, while the other string getters return null
 * until set.
 */
package com.evvalia.products.leaftags.platform.bukkit.builder;

import com.evvalia.products.leaftags.platform.bukkit.LeafTagsAPI;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagBuilder {

    /**
     * Fixed at construction; the only field with no setter.
     */
    private final String id;
    /**
     * Both lists start empty, but setAliases and setDescription store the caller's list itself, so
     * later changes to that list show through the getters.
     */
    private List<String> aliases = new ArrayList<>();
    private List<String> description = new ArrayList<>();
    private String name, color, prefix, suffix, tablistPrefix, tablistSuffix, aboveName, belowName, glowColor, permission, icon, preset;
    private boolean visibile, customSuffixAllowed, playerGlow;
    private int position;
    /**
     * -1 fails the price >= 0 test of TagAcquisition.isPurchasable; any value from 0 upward passes
     * it.
     */
    private double price = -1;
    private boolean obtainable = false;

    public TagBuilder(String id) {
        this.id = id;

        visibile = true;
        customSuffixAllowed = false;
        icon = "name_tag";
        color = "";
        position = 26;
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

    /**
     * Null becomes the empty string, so callers can concatenate without a null check.
     */
    public String getPrefix() {
        if (prefix == null) {
            return "";
        }

        return prefix;
    }

    public TagBuilder setPrefix(String prefix) {
        this.prefix = prefix;

        return this;
    }

    public String getSuffix() {
        if (suffix == null) {
            return "";
        }

        return suffix;
    }

    public TagBuilder setSuffix(String suffix) {
        this.suffix = suffix;

        return this;
    }

    /**
     * Falls back through getPrefix: with prefix "[VIP] " and no tablist prefix this returns "[VIP]
     * "; with neither set it returns "".
     */
    public String getTablistPrefix() {
        if (tablistPrefix == null) {
            return getPrefix();
        }

        return tablistPrefix;
    }

    public TagBuilder setTablistPrefix(String prefix) {
        this.tablistPrefix = prefix;

        return this;
    }

    /**
     * Same fallback as the tablist prefix: through getSuffix to the suffix, or to "" when both are
     * unset.
     */
    public String getTablistSuffix() {
        if (tablistSuffix == null) {
            return getSuffix();
        }

        return tablistSuffix;
    }

    public TagBuilder setTablistSuffix(String suffix) {
        this.tablistSuffix = suffix;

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

    public TagBuilder setAliases(List<String> aliases) {
        this.aliases = aliases;

        return this;
    }

    public int getPosition() {
        return position;
    }

    /**
     * No range check; any int is kept, negatives included.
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

    public String getAboveName() {
        return aboveName;
    }

    public TagBuilder setAboveName(String aboveName) {
        this.aboveName = aboveName;

        return this;
    }

    public String getBelowName() {
        return belowName;
    }

    public TagBuilder setBelowName(String belowName) {
        this.belowName = belowName;

        return this;
    }

    public boolean isPlayerGlow() {
        return playerGlow;
    }

    public TagBuilder setPlayerGlow(boolean playerGlow) {
        this.playerGlow = playerGlow;

        return this;
    }

    public String getGlowColor() {
        return glowColor;
    }

    public TagBuilder setGlowColor(String glowColor) {
        this.glowColor = glowColor;

        return this;
    }

    public double getPrice() {
        return price;
    }

    public TagBuilder setPrice(double price) {
        this.price = price;

        return this;
    }

    public boolean isObtainable() {
        return obtainable;
    }

    public TagBuilder setObtainable(boolean obtainable) {
        this.obtainable = obtainable;

        return this;
    }

    /**
     * Each call passes this builder, with its settings at that moment, to buildTag; nothing here
     * checks that a name or any other field was set.
     */
    public Tag build() {
        return LeafTagsAPI.getApi().buildTag(this);
    }

}
