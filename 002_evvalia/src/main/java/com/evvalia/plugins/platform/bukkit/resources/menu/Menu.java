/*
 * Base class for chest-style menus. Subclasses supply onExecute, onClick and onClose. Each
 * ItemMenu is kept in a cache keyed by its slot and drawn into the inventory, so a click on a slot
 * can be traced back to its ItemMenu. The viewing player must be set through setPlayer before
 * click runs, and before getItem resolves a "head:player" item, because both read that field.
 */
package com.evvalia.plugins.platform.bukkit.resources.menu;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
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
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public abstract class Menu {

  private final BukkitLoaderInterface instance;
  private final String title;
  private Player player;
  private Inventory inventory;
  /**
   * Keyed by slot, so adding a second ItemMenu at the same slot replaces the first.
   */
  private Cache<Integer, ItemMenu> items = Caffeine.newBuilder().build();
  /* Config*/
  public boolean cancelInteract = true;
  /**
   * Governs clicks in the menu's own inventory. cancelAwayClick does the same for clicks in the
   * player's inventory.
   */
  public boolean cancelClick = true;
  public boolean cancelAwayClick = true;

  /**
   * Without a slot count, the menu gets a 54-slot inventory.
   */
  public Menu(String title) {
    this.instance = EvvaLiaHolder.getInstance();
    this.title = title;
    create(54);
  }

  public Menu(String title, int slots) {
    this.instance = EvvaLiaHolder.getInstance();
    this.title = title;
    create(slots);
  }

  public Menu(BukkitLoaderInterface instance, String title) {
    this.instance = instance;
    this.title = title;
    create(54);
  }

  public Menu(BukkitLoaderInterface instance, String title, int slots) {
    this.instance = instance;
    this.title = title;
    create(slots);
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

  public abstract void onExecute();

  public abstract void onClick(InventoryClickEvent event);

  public abstract void onClose();

  /**
   * Any string containing "head:" whose text after the first colon is "player", in any case, is
   * rewritten to "head:" plus the viewer's name. Every item flag the server supports is then added
   * to the built item.
   */
  public ItemCreator getItem(String item) {
    if (item.contains("head:")) {
      String name = item.split(":")[1];
      if (name.equalsIgnoreCase("player")) {
        item = "head:" + player.getName();
      }
    }
    final ItemCreator itemCreator = ItemCreator.buildFrom(item);
    if (itemCreator != null) {
      for (final XItemFlag itemFlag : XItemFlag.values()) {
        if (itemFlag.isSupported()) {
          final ItemFlag flag = itemFlag.get();
          if (flag != null) {
            itemCreator.addItemFlag(flag);
          }
        }
      }
    }
    return itemCreator;
  }

  /**
   * A value of 6 or less counts as rows and is multiplied by 9, so 6 gives 54. Larger values, 9
   * among them, are used as the slot count.
   */
  public void create(int slots) {
    if (slots <= 6) {
      slots *= 9;
    }
    // An inventory of the same size is kept with its contents. A different size replaces it with
    // an empty one, but the items cache is left as it was.
    if (inventory == null || inventory.getSize() != slots) {
      inventory = Bukkit.createInventory(null, slots, title);
    }
  }

  public void open(Player player) {
    if (player == null || !player.isOnline()) {
      return;
    }
    // The player is not assigned here. Nothing happens if the player has no cache entry.
    CacheUser cacheUser = CacheUser.getCache(player);
    if (cacheUser != null) {
      cacheUser.openMenu(this);
    }
  }

  public void click(InventoryClickEvent event) {
    // A click outside any inventory window gives a null clicked inventory and is ignored.
    if (event.getClickedInventory() == null) {
      return;
    }
    // Matching the player's own inventory separates bottom-half clicks from clicks on the menu.
    if (event.getClickedInventory().equals(player.getInventory())) {
      if (cancelAwayClick) {
        event.setResult(Event.Result.DENY);
        event.setCancelled(true);
      }
      clickAway(event);
      return;
    }
    // The event is cancelled before the item runs, so the item's action cannot be undone by the
    // click going through.
    if (cancelClick) {
      event.setResult(Event.Result.DENY);
      event.setCancelled(true);
    }
    final ItemMenu itemMenu = findItemMenu(event.getSlot());
    if (itemMenu != null && itemMenu.isClicklable()) {
      // When closeInventory is set, the window closes before execute and interact run.
      if (itemMenu.isCloseInventory()) {
        player.closeInventory();
      }
      itemMenu.execute(player);
      itemMenu.interact(event);
    }
    // Called for every click in the menu, whether or not the slot holds an item.
    onClick(event);
  }

  /**
   * Empty by default. It runs after the optional cancel for clicks in the player's own inventory.
   */
  public void clickAway(final InventoryClickEvent event) {
  }

  public void clearItemsMenu() {
    inventory.clear();
    items.invalidateAll();
  }

  public void addItemMenu(ItemMenu itemMenu) {
    // A slot at or past the inventory size is still cached but is not drawn.
    if (itemMenu.getSlot() < inventory.getSize()) {
      inventory.setItem(itemMenu.getSlot(), itemMenu.getItemStack());
    }
    items.put(itemMenu.getSlot(), itemMenu);
  }

  public ItemMenu findItemMenu(int slot) {
    return items.getIfPresent(slot);
  }

  public void setItem(String id, int slot, ItemStack itemStack) {
    new ItemMenu(id, slot, itemStack).add(this);
  }

  /**
   * The ItemMenu's own slot is overwritten with the given slot before it is added.
   */
  public void setItem(String id, int slot, ItemMenu itemMenu) {
    itemMenu.setSlot(slot);
    itemMenu.add(this);
  }

  public void setItem(String id, int slot, ItemCreator itemCreator) {
    itemCreator.toItemMenu(id, slot).add(this);
  }

  public void setItem(int slot, ItemStack itemStack) {
    new ItemMenu(null, slot, itemStack).add(this);
  }

  public void setItem(int slot, ItemMenu itemMenu) {
    itemMenu.setSlot(slot);
    itemMenu.add(this);
  }

  public void setItem(int slot, ItemCreator itemCreator) {
    itemCreator.toItemMenu(null, slot).add(this);
  }

  /**
   * Builds one ItemMenu for each direct key under the section, reading its name, item, slot,
   * closeInventory, lore and execute values. The list is only returned, so the caller must add the
   * items to the menu.
   */
  public List<ItemMenu> loadItems(PluginConfig<?> config, String section) {
    List<ItemMenu> items = new ArrayList<>();
    for (String itemId : config.getConfigurationSection(section).getKeys(false)) {
      String item = section + "." + itemId;
      ItemMenu itemMenu = new ItemMenu(itemId, config.getString(item + ".name"),
              config.getString(item + ".item"), config.getInt(item + ".slot"),
              config.getBoolean(item + ".closeInventory"), config.getStringList(item + ".lore"),
              config.getStringList(item + ".execute"));
      items.add(itemMenu);
    }
    return items;
  }
}
