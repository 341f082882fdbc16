/*
 * Base class for an inventory menu tied to one player, holding a map from slot number to ItemMenu
 * entries. A subclass creates the inventory, either through a slots constructor or through create,
 * and then adds built ItemMenu entries. Inventory click events are routed to click, which runs the
 * slot's lines and then calls the subclass's onClick. The player must be set before click is
 * called or a head:player item is resolved.
 */
package com.evvalia.plugins.platform.bukkit.resources.menu;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoaderInterface;
import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XItemFlag;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;

public abstract class Menu {

    private final BukkitLoaderInterface instance;

    private final String title;

    private Player player;

    private Inventory inventory;

    /**
     * Keyed by slot, so a later addItemMenu for the same slot replaces the earlier entry.
     */
    private Cache<Integer, ItemMenu> items = Caffeine.newBuilder().build();

    /**
     * Without a slot count the inventory stays null until create is called, and addItemMenu and
     * clearItemsMenu both depend on it.
     */
    public Menu(String title) {
        this.instance = EvvaLiaHolder.getInstance();
        this.title = title;
    }

    public Menu(String title, int slots) {
        this.instance = EvvaLiaHolder.getInstance();
        this.title = title;

        this.create(slots);
    }

    public Menu(BukkitLoaderInterface instance, String title) {
        this.instance = instance;
        this.title = title;
    }

    public Menu(BukkitLoaderInterface instance, String title, int slots) {
        this.instance = instance;
        this.title = title;

        this.create(slots);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getTitle() {
        return title;
    }

    public BukkitLoaderInterface getInstance() {
        return instance;
    }

    public Cache<Integer, ItemMenu> getItems() {
        return items;
    }

    /**
     * Applies the same head:player substitution as ItemMenu.build, using this menu's player, but
     * with no hooks and no name. A null result from buildFrom is returned as it is.
     */
    public ItemCreator getItem(String item) {
        if (item.contains("head:")) {
            String name = item.split(":")[1];
            if (name.equalsIgnoreCase("player")) {
                item = "head:" + player.getName();
            }
        }

        ItemCreator itemCreator = ItemCreator.buildFrom(item);
        if (itemCreator != null) {
            for (XItemFlag itemFlag : XItemFlag.values()) {
                if (itemFlag.isSupported()) {
                    ItemFlag flag = itemFlag.get();
                    if (flag != null) {
                        itemCreator.addItemFlag(flag);
                    }
                }
            }
        }

        return itemCreator;
    }

    // Values up to 6 are treated as a row count
    public void create(int slots) {
        // Example: 3 becomes 27 slots; 9 and 18 stay as they are. Bukkit requires the final size
        // to be a multiple of 9.
        if (slots <= 6) {
            slots = slots * 9;
        }

        // An inventory of the same size is kept along with its contents. A different size replaces
        // it, and the slot cache is not cleared.
        if (inventory == null || inventory.getSize() != slots) {
            this.inventory = Bukkit.createInventory(null, slots, title);
        }
    }

    public abstract void onExecute();

    public abstract void onClick(InventoryClickEvent event);

    public abstract void onClose();


    /**
     * Clicks outside any inventory are ignored, and clicks in the player's own inventory go only
     * to clickAway. For menu clicks the inventory closes before the lines run. onClick runs for
     * every menu click, whether or not the slot holds a clickable item.
     */
    public void click(InventoryClickEvent event) {
        if (event.getClickedInventory() == null)
            return;

        if (event.getClickedInventory().equals(player.getInventory())) {
            clickAway(event);
            return;
        }

        ItemMenu menuItem = findItemMenu(event.getSlot());
        if (menuItem != null && menuItem.isClicklable()) {
            if (menuItem.isCloseInventory()) {
                player.closeInventory();
            }

            menuItem.execute(player);
        }

        onClick(event);
    }

    /**
     * Does nothing by default; a subclass overrides it to handle clicks in the player's own
     * inventory.
     */
    public void clickAway(InventoryClickEvent event) {
    }

    public void clearItemsMenu() {
        inventory.clear();
        items.invalidateAll();
    }

    public void addItemMenu(ItemMenu itemMenu) {
        // The stack is placed when the slot is inside the inventory; the entry is recorded for
        // clicks either way.
        if (itemMenu.getSlot() < inventory.getSize()) {
            inventory.setItem(itemMenu.getSlot(), itemMenu.getItemStack());
        }

        // Example: slot 30 in a 27-slot inventory shows no stack, yet findItemMenu(30) still
        // returns this entry.
        items.put(itemMenu.getSlot(), itemMenu);
    }

    public ItemMenu findItemMenu(int slot) {
        return items.getIfPresent(slot);
    }

    /**
     * Each key under the section becomes one ItemMenu, read from its name, item, slot,
     * closeInventory, lore and execute entries. For example, section items with key exit reads
     * items.exit.slot. The returned entries are unbuilt and are not added to this menu; the local
     * list shadows the items field.
     */
    public List<ItemMenu> loadItems(PluginConfig<?> config, String section) {
        List<ItemMenu> items = new ArrayList<>();

        for (String itemId : config.getConfigurationSection(section).getKeys(false)) {
            String item = section + "." + itemId;

            ItemMenu itemMenu = new ItemMenu(
                    itemId,
                    config.getString(item + ".name"),
                    config.getString(item + ".item"),
                    config.getInt(item + ".slot"),
                    config.getBoolean(item + ".closeInventory"),
                    config.getStringList(item + ".lore"),
                    config.getStringList(item + ".execute")
            );
            items.add(itemMenu);
        }

        return items;
    }

}
