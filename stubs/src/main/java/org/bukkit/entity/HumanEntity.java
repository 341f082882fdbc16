// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends LivingEntity {
    Inventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
