/*
 * Describes one clickable entry of a Menu: its slot, display name, lore, command lines and
 * optional string hooks, and turns them into an ItemStack for a given player. build passes each
 * text through the hooks in order, then StringUtils.replace, and feeds the result to an
 * ItemCreator. If no ItemCreator was supplied, build creates one from the item string. add builds
 * for the menu's player, places the stack and registers the entry with the menu. execute sends the
 * command lines as the player's chat, and the callback set by onClick is run through interact.
 */
package com.evvalia.plugins.platform.bukkit.resources.menu;

import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.strings.IStringHooks;
import com.evvalia.plugins.platform.commons.resources.strings.StringHooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemMenu {

	private Player player;
	private String id;

	private String name;
	/**
	 * Item description read by ItemCreator.buildFrom; used only by the constructor that takes no
	 * builder or stack.
	 */
	private String item;
	private int slot;

	private ItemCreator itemBuilder;
	private ItemStack itemStack;

	private boolean closeInventory;
	private List<String> execute = new ArrayList<>();
	private List<String> lore = new ArrayList<>();

	/**
	 * Null means no hooks. Otherwise the hooks run in list order, each one's output feeding the
	 * next.
	 */
	private List<com.evvalia.plugins.platform.commons.resources.strings.IStringHooks<?>> hooks = null;

	private boolean clicklable;
	private boolean glow;
	private ItemMenuClick itemMenuInteract;

	public ItemMenu(String id, String name, ItemStack itemStack, int slot, boolean closeInventory, List<String> lore, List<String> execute) {
		this.id = (id != null ? id : buildId());
		this.name = name;
		this.itemStack = itemStack;
		this.itemBuilder = new ItemCreator(itemStack);
		this.slot = slot;
		this.lore = lore;
		this.closeInventory = closeInventory;
		this.execute = execute;

		this.clicklable = true;
	}

	public ItemMenu(String id, String name, ItemCreator itemBuilder, int slot, boolean closeInventory, List<String> lore, List<String> execute) {
		this.id = (id != null ? id : buildId());
		this.name = name;
		this.itemStack = itemBuilder.getItem();
		this.itemBuilder = itemBuilder;
		this.slot = slot;
		this.lore = lore;
		this.closeInventory = closeInventory;
		this.execute = execute;

		this.clicklable = true;
	}

	/**
	 * Leaves itemBuilder and itemStack null. The first build creates the builder from the item
	 * string, and later builds reuse that builder, so the string is read only once.
	 */
	public ItemMenu(String id, String name, String item, int slot, boolean closeInventory, List<String> lore, List<String> execute) {
		this.id = (id != null ? id : buildId());
		this.name = name;
		this.item = item;
		this.slot = slot;
		this.lore = lore;
		this.closeInventory = closeInventory;
		this.execute = execute;

		this.clicklable = true;
	}

	public ItemMenu(String id, int slot, ItemStack itemStack) {
		// Name and lore come from the stack's meta, with an empty lore when there is none. This
		// entry closes nothing and runs no commands.
		List<String> lore = (itemStack.getItemMeta() != null && itemStack.getItemMeta().getLore() != null ? itemStack.getItemMeta().getLore() : new ArrayList<>());
		String displayName = (itemStack.getItemMeta() != null && itemStack.getItemMeta().getDisplayName() != null ? itemStack.getItemMeta().getDisplayName() : null);

		this.id = (id != null ? id : buildId());
		this.name = displayName;
		this.itemStack = itemStack;
		this.itemBuilder = new ItemCreator(itemStack);
		this.slot = slot;
		this.lore = lore;
		this.closeInventory = false;
		this.execute = new ArrayList<>();

		this.clicklable = true;
	}

	public ItemMenu(String id, int slot, ItemCreator itemBuilder) {
		this(id, slot, itemBuilder.getItem());
	}

	//*=*=*=*=*=*=* Extra Methods *=*=*=*=*=*=*//

	private String buildId() {
		// The first 12 characters of a random UUID include the hyphen at index 8, so the id has 11
		// characters, e.g. 123e4567-e89b-... gives 123e4567e89.
		return UUID.randomUUID().toString().substring(0, 12).replace("-", "");
	}

	//*=*=*=*=*=*=* Getters & Setters *=*=*=*=*=*=*//

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public ItemCreator getItemCreator() {
		return itemBuilder;
	}

	public ItemCreator getItemBuilder() {
		return itemBuilder;
	}

	public void setItemBuilder(ItemCreator itemBuilder) {
		this.itemBuilder = itemBuilder;
	}

	public ItemStack getItemStack() {
		return itemStack;
	}

	public void setItemStack(ItemStack itemStack) {
		this.itemStack = itemStack;
	}

	public boolean isCloseInventory() {
		return closeInventory;
	}

	public void setCloseInventory(boolean closeInventory) {
		this.closeInventory = closeInventory;
	}

	public List<String> getExecute() {
		return execute;
	}

	public void setExecute(List<String> execute) {
		this.execute = execute;
	}

	public List<String> getLore() {
		return lore;
	}

	public void setLore(List<String> lore) {
		this.lore = lore;
	}

	public boolean isClicklable() {
		return clicklable;
	}

	public void setClicklable(boolean clicklable) {
		this.clicklable = clicklable;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public List<IStringHooks<?>> getHooks() {
		return hooks;
	}

	public boolean isGlow() {
		return glow;
	}

	public void setGlow(boolean glow) {
		this.glow = glow;
	}

	//*=*=*=*=*=*=* Functionality *=*=*=*=*=*=*//

	public ItemMenu add(Menu menu) {
		// A null menu or one without an inventory is ignored, and the entry is not registered.
		if (menu != null && menu.getInventory() != null) {
			// Builds first so that the stack placed below reflects the menu's player.
			build(menu.getPlayer());
			// A slot past the inventory size goes to the first free slot through addItem.
			if (slot >= menu.getInventory().getSize()) {
				menu.getInventory().addItem(getItemStack());
			} else {
				menu.getInventory().setItem(slot, getItemStack());
			}
			menu.addItemMenu(this);
		}
		return this;
	}

	public ItemMenu setHooks(StringHooks hooks) {
		// Each setHooks overload replaces earlier hooks rather than adding to them, and the
		// resulting lists are fixed-size.
		this.hooks = Collections.singletonList(hooks);
		return this;
	}

	public ItemMenu setHooks(com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks hooks) {
		this.hooks = Collections.singletonList(hooks);
		return this;
	}

	public ItemMenu setHooks(com.evvalia.plugins.platform.commons.resources.strings.IStringHooks<?> hooks) {
		this.hooks = Collections.singletonList(hooks);
		return this;
	}

	public ItemMenu setHooks(StringHooks... hooks) {
		this.hooks = Arrays.asList(hooks);
		return this;
	}

	public ItemMenu setHooks(com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks... hooks) {
		this.hooks = Arrays.asList(hooks);
		return this;
	}

	public ItemMenu setHooks(com.evvalia.plugins.platform.commons.resources.strings.IStringHooks<?>... hooks) {
		this.hooks = Arrays.asList(hooks);
		return this;
	}

	public ItemMenu onClick(ItemMenuClick itemMenuInteract) {
		this.itemMenuInteract = itemMenuInteract;
		return this;
	}

	@Deprecated
	public void interact(InventoryClickEvent clickEvent) {
		if (itemMenuInteract != null) itemMenuInteract.onClick(clickEvent);
	}

	public void execute(Player player) {
		getExecute().forEach(line -> {
			// Empty lines are skipped. Other lines pass through the hooks and go out with
			// Player.chat, which Bukkit runs as a command when the text starts with a slash.
			if (line.isEmpty()) return;
			if (hooks != null) for (IStringHooks h : hooks) line = h.process(player, line);
			player.chat(line);
		});
	}

	public ItemMenu build(Player player) {
		this.player = player;

		String item = this.item;
		if (hooks != null) for (IStringHooks h : hooks) item = h.process(player, item);
		// head:player is rewritten to head: followed by the building player's name, matched
		// without regard to case.
		if (item != null) if (item.contains("head:")) {
			String name = item.split(":")[1];
			if (name.equalsIgnoreCase("player")) item = "head:" + player.getName();
		}


		String itemName = name;
		if (hooks != null) for (IStringHooks h : hooks) itemName = h.process(player, itemName);
		if (itemBuilder != null) {
			// A builder that already exists, from a constructor or an earlier build, only gets its
			// name updated.
			itemBuilder.name(StringUtils.replace(player, itemName, true));
		} else {
			itemBuilder = ItemCreator.buildFrom(item).name(StringUtils.replace(player, itemName, true));
		}
		// Empty lore leaves the builder's current lore. Each lore line goes through the hooks, when
		// there are any, then StringUtils.replace.
		if (!lore.isEmpty()) {
			List<String> lines = new ArrayList<>();
			for (String line : lore) {
				if (hooks != null) for (IStringHooks h : hooks) line = h.process(player, line);
				line = StringUtils.replace(player, line, true);
				lines.add(line);
			}
			itemBuilder.lore(lines);
		}
		// Glow is only ever switched on here; a reused builder keeps it once set.
		if (glow) {
			itemBuilder.glow(true);
		}

		// The stack is rebuilt on each call and replaces the one held in itemStack.
		setItemStack(itemBuilder.toItemStack());

		return this;
	}
}
