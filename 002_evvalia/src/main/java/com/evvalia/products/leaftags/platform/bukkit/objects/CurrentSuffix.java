package com.evvalia.products.leaftags.platform.bukkit.objects;

/**
 * The suffix a player shows now.
 */
public interface CurrentSuffix {

    CustomSuffix getCustomSuffix();
}
