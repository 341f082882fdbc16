// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    HumanEntity getPlayer();

    String getTitle();
}
