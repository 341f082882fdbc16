/*
 * Read-only view that pairs a player with the medal held in a numbered slot.
 */
package com.evvalia.products.leafmedals.platform.bukkit.objects;

import org.bukkit.entity.Player;

public interface CurrentMedal {

    Player getPlayer();

    Medal getMedal();

    int getSlot();

}
