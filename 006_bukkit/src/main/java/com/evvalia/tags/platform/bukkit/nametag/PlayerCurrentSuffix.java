/*
 * Holds the custom suffix currently chosen for a player next to that player's cached tag; the
 * suffix can be replaced after construction, while the player is read from the cached tag on every
 * request.
 */
package com.evvalia.tags.platform.bukkit.nametag;

import com.evvalia.products.leaftags.platform.bukkit.objects.CurrentSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;

import org.bukkit.entity.Player;

public class PlayerCurrentSuffix implements CurrentSuffix {

    private final CacheTag tag;
    private CustomSuffix customSuffix;

    public PlayerCurrentSuffix(CacheTag cacheTag, CustomSuffix customSuffix) {
        this.tag = cacheTag;
        setCustomSuffix(customSuffix);
    }

    @Override
    public CustomSuffix getCustomSuffix() {
        return customSuffix;
    }

    public Player getPlayer() {
        return tag.getPlayer();
    }

    /**
     * Replaces the suffix in place, with no check, so a null argument is stored as given.
     */
    public void setCustomSuffix(CustomSuffix customSuffix) {
        this.customSuffix = customSuffix;
    }
}
