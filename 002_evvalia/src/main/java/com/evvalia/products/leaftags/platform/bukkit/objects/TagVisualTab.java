/*
 * Tab list counterpart of TagVisual, with its own prefix frames, suffix, and formatted or raw text
 * per player.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;

public interface TagVisualTab {

    Tag getTag();

    /**
     * As in TagVisual, the first frame is the prefix, and two or more frames mean animated.
     */
    default String getPrefix() {
        return getPrefixFrames().get(0);
    }

    List<String> getPrefixFrames();

    default boolean isAnimated() {
        return getPrefixFrames().size() >= 2;
    }

    String getSuffix();

    String getPrefix(Player player);

    String getSuffix(Player player);

    String getPreview(Player player);

    String getPrefixRaw(Player player);

    String getSuffixRaw(Player player);

    String getPreviewRaw(Player player);

}
