package com.evvalia.tags.platform.bukkit.visual;

import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisualTab;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * The tab list prefix and suffix of a tag.
 */
public class TagTab implements TagVisualTab {

    private final String prefix;
    private final String suffix;
    private Tag tag;

    public TagTab(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public Tag getTag() {
        return tag;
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
    public String getPrefix(Player player) {
        return BukkitTagVisual.text(player, prefix, true);
    }

    @Override
    public String getSuffix(Player player) {
        return BukkitTagVisual.text(player, suffix, true);
    }

    @Override
    public String getPreview(Player player) {
        return BukkitTagVisual.text(player, BukkitTagVisual.preview(prefix, player, suffix), true);
    }

    @Override
    public String getPrefixRaw(Player player) {
        return BukkitTagVisual.text(player, prefix, false);
    }

    @Override
    public String getSuffixRaw(Player player) {
        return BukkitTagVisual.text(player, suffix, false);
    }

    @Override
    public String getPreviewRaw(Player player) {
        return BukkitTagVisual.text(player, BukkitTagVisual.preview(prefix, player, suffix), false);
    }
}
