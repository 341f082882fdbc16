package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import org.bukkit.entity.Player;

/**
 * A tag look on Bukkit: it keeps its tag and replaces the player's placeholders in its texts.
 */
public abstract class BukkitTagVisual implements TagVisualBase {

    private Tag tag;

    @Override
    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    /**
     * The text with the player's placeholders and conditions replaced, and colours applied when
     * colors is set; null stays null.
     */
    public static String text(Player player, String text, boolean colors) {
        return text == null ? null : StringUtils.replace(player, text, colors);
    }

    /**
     * How a tag looks on the player: prefix, name and suffix.
     */
    public static String preview(String prefix, Player player, String suffix) {
        return (prefix == null ? "" : prefix) + (player == null ? "" : player.getName()) + (suffix == null ? "" : suffix);
    }
}
