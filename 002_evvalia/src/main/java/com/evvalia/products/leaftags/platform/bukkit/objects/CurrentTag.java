package com.evvalia.products.leaftags.platform.bukkit.objects;

/**
 * The tag a player shows now.
 */
public interface CurrentTag {

    Tag getTag();
}
