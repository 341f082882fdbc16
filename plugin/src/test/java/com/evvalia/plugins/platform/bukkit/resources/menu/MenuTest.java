package com.evvalia.plugins.platform.bukkit.resources.menu;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.bukkit.StandInServer;

class MenuTest {

    @Test
    void anItemIsPlacedInAFreeSlotAndOneBeyondTheInventoryIsOnlyKeptForClicks() {
        Bukkit.setServer(new StandInServer());
        Menu menu = new Menu(null, "Menu", 1) {
            public void onExecute() {
            }

            public void onClick(InventoryClickEvent event) {
            }

            public void onClose() {
            }
        };
        ItemStack stone = new ItemStack(Material.STONE, 1);

        menu.addItemMenu(new ItemMenu("stone", 4, stone));
        menu.addItemMenu(new ItemMenu("outside", 9, stone));

        assertSame(stone, menu.getInventory().getItem(4));
        assertNull(menu.getInventory().getItem(8));
        assertNotNull(menu.findItemMenu(9));
    }
}
