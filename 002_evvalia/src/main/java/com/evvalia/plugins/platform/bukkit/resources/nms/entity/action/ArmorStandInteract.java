/*
 * Callback that an armor stand invokes when a player clicks it.
 */
package com.evvalia.plugins.platform.bukkit.resources.nms.entity.action;

import org.bukkit.entity.Player;

public interface ArmorStandInteract{
    void onClick(Player player, InteractType type);
}
