package com.evvalia.plugins.platform.bukkit.resources.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.core.platform.bukkit.cache.CacheUser;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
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

        menu.create(9);
        assertEquals(9, menu.getInventory().getSize());
        assertSame(stone, menu.getInventory().getItem(4));
    }

    @Test
    void aMenuOpenedByAPlayerTakesTheirClickOnAnItem() throws InterruptedException {
        StandInCore.start();
        StandInCore.SERVER.handle("join dave");
        Player dave = Bukkit.getPlayerExact("dave");
        StandInCore.tickUntil(() -> CacheUser.getCache(dave) != null);
        InventoryClickEvent[] clicked = new InventoryClickEvent[2];
        Menu shop = new Menu(null, "Shop", 1) {
            public void onExecute() {
                addItemMenu(new ItemMenu("buy", 2, new ItemStack(Material.STONE, 1)).onClick(event -> clicked[0] = event));
            }

            public void onClick(InventoryClickEvent event) {
                clicked[1] = event;
            }

            public void onClose() {
            }
        };

        shop.open(dave);
        InventoryView view = new InventoryView() {
            public HumanEntity getPlayer() {
                return dave;
            }

            public String getTitle() {
                return "Shop";
            }
        };
        InventoryClickEvent click = new InventoryClickEvent(view, shop.getInventory(), 2);
        Bukkit.getPluginManager().callEvent(click);

        assertSame(shop, CacheUser.getCache(dave).getCurrentMenu());
        assertSame(click, clicked[0]);
        assertSame(click, clicked[1]);
        assertTrue(click.isCancelled());
    }
}
