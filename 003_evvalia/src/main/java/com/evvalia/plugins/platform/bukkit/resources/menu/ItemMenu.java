/*
 * Describes one menu slot: an item spec, a display name, lore, and chat lines to run when the slot
 * is clicked, plus optional string hooks that rewrite text per player. build turns the spec into
 * an ItemStack for a given player, and execute sends the configured lines as that player's chat.
 * Hooks apply in list order, each one receiving the previous hook's output. All hooks are skipped
 * while the list is null.
 */
package com.evvalia.plugins.platform.bukkit.resources.menu;

import com.evvalia.plugins.platform.bukkit.resources.items.ItemCreator;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XItemFlag;
import com.evvalia.plugins.platform.commons.resources.strings.IStringHooks;
import com.evvalia.plugins.platform.commons.resources.strings.StringHooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class ItemMenu {

    private Player player;
    private String id;
    private String name;
    /**
     * Item spec string handed to ItemCreator.buildFrom; it may carry a head: prefix.
     */
    private String item;
    private int slot;
    private ItemCreator itemBuilder;
    private ItemStack itemStack;
    private boolean closeInventory;
    private List<String> execute = new ArrayList<>();
    private List<String> lore = new ArrayList<>();
    /**
     * Null until a setHooks overload is called. Each overload replaces the whole list rather than
     * adding to it.
     */
    private List<IStringHooks<?>> hooks = null;
    private boolean clicklable;

    public ItemMenu(
            String id,
            String name,
            String item,
            int slot,
            boolean closeInventory,
            List<String> lore,
            List<String> execute
    ) {
        this.id = id;
        this.name = name;
        this.item = item;
        this.slot = slot;
        // Both lists are kept by reference, so later changes the caller makes to them show up
        // here.
        this.lore = lore;
        this.closeInventory = closeInventory;
        this.execute = execute;
        this.clicklable = true;
    }

    /**
     * The item spec becomes the creator's material type name, and the stack is built at once, so
     * getItemStack works before build. A later build call replaces both itemBuilder and the stack,
     * starting from that type name and the random name.
     */
    public ItemMenu(String id, int slot, ItemCreator itemBuilder) {
        // Uses a random UUID as the name and empty lore and execute lists.
        this(id, UUID.randomUUID().toString(), itemBuilder.getItem().getType().toString(), slot, false, new ArrayList<>(), new ArrayList<>());
        this.itemBuilder = itemBuilder;
        this.itemStack = itemBuilder.toItemStack();
    }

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

    /**
     * Returns the same field as getItemBuilder.
     */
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

    public ItemMenu setHooks(StringHooks hooks) {
        this.hooks = Collections.singletonList(hooks);
        return this;
    }

    public ItemMenu setHooks(com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks hooks) {
        this.hooks = Collections.singletonList(hooks);
        return this;
    }

    public ItemMenu setHooks(IStringHooks<?> hooks) {
        this.hooks = Collections.singletonList(hooks);
        return this;
    }

    public ItemMenu setHooks(StringHooks... hooks) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this.hooks = Arrays.asList(hooks);
        return this;
    }

    public ItemMenu setHooks(com.evvalia.plugins.platform.bukkit.resources.strings.StringHooks... hooks) {
        this.hooks = Arrays.asList(hooks);
        return this;
    }

    public ItemMenu setHooks(IStringHooks<?>... hooks) {
        this.hooks = Arrays.asList(hooks);
        return this;
    }

    /**
     * Player.chat sends each line as if the player typed it, so a line starting with a slash runs
     * as a command. The empty check happens before the hooks, so a line that a hook turns empty is
     * still sent.
     */
    public void execute(Player player) {
        getExecute().forEach(line -> {
            if (line.isEmpty())
                return;

            if (this.hooks != null) {
                for (IStringHooks h : this.hooks) {
                    line = h.process(player, line);
                }
            }

            player.chat(line);
        });
    }

    /**
     * Stores the player and rebuilds itemBuilder and the stack on every call, so build must run
     * again after the name, item or lore changes.
     */
    public ItemMenu build(Player player) {
        this.player = player;

        String item = this.item;
        if (this.hooks != null) {
            for (IStringHooks h : this.hooks) {
                item = h.process(player, item);
            }
        }

        // Example: head:player, or head:PLAYER, becomes head: followed by the viewer's name, while
        // a head spec naming anyone else is left unchanged. Only the part after the first colon is
        // compared.
        if (item.contains("head:")) {
            String name = item.split(":")[1];
            if (name.equalsIgnoreCase("player")) {
                item = "head:" + player.getName();
            }
        }

        String itemName = this.name;
        if (this.hooks != null) {
            for (IStringHooks h : this.hooks) {
                itemName = h.process(player, itemName);
            }
        }

        // The name passes through the hooks first and then StringUtils.replace with false; lore
        // lines use true instead.
        itemBuilder = ItemCreator.buildFrom(item).name(StringUtils.replace(player, itemName, false));

        // Every item flag the running server supports is added, so each built item hides those
        // tooltip details.
        for (XItemFlag itemFlag : XItemFlag.values()) {
            if (itemFlag.isSupported()) {
                ItemFlag flag = itemFlag.get();
                if (flag != null) {
                    itemBuilder.addItemFlag(flag);
                }
            }
        }

        // Each lore line goes through StringUtils.replace, after the hooks when there are any.
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (String line : lore) {
                if (this.hooks != null) {
                    for (IStringHooks h : this.hooks) {
                        line = h.process(player, line);
                    }
                }

                line = StringUtils.replace(player, line, true);
                lines.add(line);
            }

            // When lore is empty, lore is never called, and the creator keeps whatever buildFrom
            // gave it.
            itemBuilder.lore(lines);
        }

        setItemStack(itemBuilder.toItemStack());
        return this;
    }
}
