/*
 * Describes a tag visual that changes over time, exposing its frame counters and, for a given
 * player, the current below-name, above-name and prefix text, each in plain and raw form.
 */
package com.evvalia.products.leaftags.platform.bukkit.objects.animated;

import com.evvalia.products.leaftags.platform.bukkit.objects.TagVisual;

import org.bukkit.entity.Player;

public interface AnimatedVisual extends TagVisual {

    int getFrameId();

    int getAboveNameFrameId();

    String getCurrentBelowName(Player player);

    String getCurrentAboveName(Player player);

    String getCurrentPrefix(Player player);

    String getCurrentBelowNameRaw(Player player);

    String getCurrentAboveNameRaw(Player player);

    String getCurrentPrefixRaw(Player player);

}
