package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisualTab;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * The look of a tag as its file or builder gives it: name, color, prefix, suffix, preset, the
 * texts above and below the name, glow color, the prefix its own player sees and the tab look.
 * The raw getters give the texts without colours applied.
 */
public class BukkitConfiguredTag extends BukkitTagVisual {

    private final String name;
    private final String color;
    private final String prefix;
    private final String suffix;
    private final String preset;
    private final String aboveName;
    private final String belowName;
    private final String glowColor;
    private final String selfPrefix;
    private final TagTab tab;

    public BukkitConfiguredTag(String name, String color, String prefix, String suffix, String preset, String aboveName,
                               String belowName, String glowColor, String selfPrefix, TagTab tab) {
        this.name = name;
        this.color = color;
        this.prefix = prefix;
        this.suffix = suffix;
        this.preset = preset;
        this.aboveName = aboveName;
        this.belowName = belowName;
        this.glowColor = glowColor;
        this.selfPrefix = selfPrefix;
        this.tab = tab;
    }

    @Override
    public String getName() {
        return StringUtils.applyHex(name);
    }

    public String getRawName() {
        return name;
    }

    @Override
    public String getColor() {
        return StringUtils.applyHex(color);
    }

    public String getRawColor() {
        return color;
    }

    @Override
    public List<String> getPrefixFrames() {
        return Collections.singletonList(prefix);
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    @Override
    public String getPreset() {
        return StringUtils.applyHex(preset);
    }

    public String getRawPreset() {
        return preset;
    }

    public String getRawAboveName() {
        return aboveName;
    }

    public String getRawBelowName() {
        return belowName;
    }

    @Override
    public String getGlowColor(Player player) {
        return glowColor;
    }

    @Override
    public String getAboveName(Player player) {
        return text(player, aboveName, true);
    }

    @Override
    public String getBelowName(Player player) {
        return text(player, belowName, true);
    }

    @Override
    public String getPrefix(Player player) {
        return text(player, prefix, true);
    }

    @Override
    public String getSelfPrefix(Player player) {
        return selfPrefix == null ? getPrefix(player) : text(player, selfPrefix, true);
    }

    @Override
    public String getSuffix(Player player) {
        return text(player, suffix, true);
    }

    @Override
    public String getPreview(Player player) {
        return text(player, preview(prefix, player, suffix), true);
    }

    @Override
    public String getPreviewRaw(Player player) {
        return text(player, preview(prefix, player, suffix), false);
    }

    @Override
    public String getAboveNameRaw(Player player) {
        return text(player, aboveName, false);
    }

    @Override
    public String getBelowNameRaw(Player player) {
        return text(player, belowName, false);
    }

    @Override
    public String getPrefixRaw(Player player) {
        return text(player, prefix, false);
    }

    @Override
    public String getSelfPrefixRaw(Player player) {
        return selfPrefix == null ? getPrefixRaw(player) : text(player, selfPrefix, false);
    }

    @Override
    public String getSuffixRaw(Player player) {
        return text(player, suffix, false);
    }

    @Override
    public TagVisualTab getTabVisual() {
        return tab;
    }
}
