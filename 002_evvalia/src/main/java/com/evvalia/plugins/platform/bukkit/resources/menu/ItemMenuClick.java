/*
 * Callback given the Bukkit click event for an item set through ItemMenu.onClick.
 */
package com.evvalia.plugins.platform.bukkit.resources.menu;

import org.bukkit.event.inventory.InventoryClickEvent;

public interface ItemMenuClick {

	void onClick(InventoryClickEvent clickEvent);
}
