package com.evvalia.tags.platform.bukkit.nametag;

import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentTag;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;

/**
 * The tag a player shows now; update sends it again as the player's nametag.
 */
public class PlayerNametag implements CurrentTag {

    private final CacheTag cacheTag;
    private Tag tag;

    public PlayerNametag(CacheTag cacheTag, Tag tag) {
        this.cacheTag = cacheTag;
        this.tag = tag;
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public void update() {
        if (tag != null)
            TagManager.getInstance().getTagAnimator().applyNametag(cacheTag.getPlayer(), (BukkitTag) tag);
    }
}
