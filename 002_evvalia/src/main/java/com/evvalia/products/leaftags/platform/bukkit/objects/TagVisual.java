/*
 * Gives a tag's displayed text per player, in formatted and raw forms, plus its prefix animation
 * frames and the tab list visual returned by getTabVisual.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;

public interface TagVisual {

    Tag getTag();

    String getName();

    String getColor();

    /**
     * The plain prefix is the first frame, so the frame list needs at least one entry; List.get(0)
     * on an empty list throws.
     */
    default String getPrefix() {
        return getPrefixFrames().get(0);
    }

    List<String> getPrefixFrames();

    /**
     * One frame means a static prefix; two or more count as animated.
     */
    default boolean isAnimated() {
        return getPrefixFrames().size() >= 2;
    }

    String getSuffix();

    String getPreset();

    default String getAboveName() {
        return getAboveName(null);
    }

    default String getBelowName() {
        return getBelowName(null);
    }

    String getGlowColor(Player player);

    String getAboveName(Player player);

    String getBelowName(Player player);

    String getPrefix(Player player);

    default String getSelfPrefix(Player player) {
        return getPrefix(player);
    }

    String getSuffix(Player player);

    String getPreviewRaw(Player player);

    String getAboveNameRaw(Player player);

    String getBelowNameRaw(Player player);

    String getPrefixRaw(Player player);

    default String getSelfPrefixRaw(Player player) {
        return getPrefixRaw(player);
    }

    String getSuffixRaw(Player player);

    String getPreview(Player player);

    TagVisualTab getTabVisual();

}
