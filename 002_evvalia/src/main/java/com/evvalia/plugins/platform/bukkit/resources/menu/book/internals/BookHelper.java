package com.evvalia.plugins.platform.bukkit.resources.menu.book.internals;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Represents a helper for a book.
 *
 */
public interface BookHelper {

    /**
     * Sets the pages.
     *
     * @param meta        The book meta
     * @param components  The components to set
     */
    void setPages(BookMeta meta,  BaseComponent[][] components);

    /**
     * Opens a book.
     *
     * @param player  The instance of the player
     * @param book    The book
     */
    void openBook(Player player, ItemStack book);

    /**
     * Wraps the item's JSON as the plain text of a single component, so callers always get a
     * one-element array.
     */
    default BaseComponent[] itemToComponents(ItemStack item) {
        return new BaseComponent[] { new TextComponent(itemToJson(item)) };
    }

    /**
     * Delegates to NmsUtil; implementations can override to serialize items another way.
     */
    default String itemToJson(ItemStack item) {
        return NmsUtil.itemToJson(item);
    }

}
