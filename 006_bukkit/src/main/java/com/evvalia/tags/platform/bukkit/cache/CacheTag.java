package com.evvalia.tags.platform.bukkit.cache;

import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.cache.ICacheConstructor;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.cache.handler.NametagHandler;
import com.evvalia.tags.platform.bukkit.core.TagManager;

import org.bukkit.entity.Player;

/**
 * The tags part of a player's cache: their nametag handler, which starts, on load, with the tag
 * stored for them.
 */
public class CacheTag implements ICacheConstructor {

    private final CacheUser user;
    private final NametagHandler nametagHandler;

    public CacheTag(CacheUser user) {
        this.user = user;
        this.nametagHandler = new NametagHandler(this, user.getPlayer());
    }

    @Override
    public void load() {
        Tag last = TagManager.getInstance().getNametagManager().loadLastTag(user.getUniqueId(), true);
        if (last != null)
            nametagHandler.setTag(last);
    }

    @Override
    public void unload() {
        nametagHandler.clearOverlay();
    }

    public CacheUser getUser() {
        return user;
    }

    public Player getPlayer() {
        return user.getPlayer();
    }

    public NametagHandler getNametagHandler() {
        return nametagHandler;
    }
}
