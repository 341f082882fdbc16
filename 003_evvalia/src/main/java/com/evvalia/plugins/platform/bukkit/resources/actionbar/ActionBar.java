package com.evvalia.plugins.platform.bukkit.resources.actionbar;

import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * @deprecated Use {@link com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar} instead
 */
@Deprecated
public final class ActionBar {

    private ActionBar() {
    }

    /**
     * Sends a message in the action bar of a {@link Player}.
     *
     * @param plugin  the owning plugin.
     * @param player  the player to send the message to.
     * @param message the message to be sent.
     * @see com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar#sendActionBar(org.bukkit.entity.Player, String)
     */
    public static void sendActionBar(@Nonnull Plugin plugin, @Nonnull Player player, @Nullable String message) {
        // Every method here only forwards to the xseries ActionBar. Behaviour, scheduling and null
        // handling all live there.
        com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar.sendActionBar(plugin, player, message);
    }

    /**
     * Sends a message in the action bar of a {@link Player}.
     *
     * @param player  the player to send the message to.
     * @param message the message to be sent.
     * @see com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar#sendActionBar(org.bukkit.entity.Player, String)
     */
    public static void sendActionBar(@Nonnull Player player, @Nullable String message) {
        com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar.sendActionBar(player, message);
    }

    /**
     * Sends a message in the action bar of a {@link Player} for the given duration.
     *
     * @param plugin   the owning plugin.
     * @param player   the player to send the message to.
     * @param message  the message to be sent.
     * @param duration how long the message should show up.
     * @see #sendActionBar(Plugin, Player, String)
     */
    public static void sendActionBar(@Nonnull Plugin plugin, @Nonnull Player player, @Nullable String message, long duration) {
        com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar.sendActionBar(plugin, player, message, duration);
    }

    /**
     * Sends an action bar message to all players online.
     *
     * @param message the message to be sent.
     */
    public static void sendPlayersActionBar(@Nullable String message) {
        for (Player player : Bukkit.getOnlinePlayers())
            sendActionBar(player, message);
    }

    /**
     * Clears the action messages for the given player.
     * A blank message is sent.
     *
     * @param player the player to remove their action messages.
     */
    public static void clearActionBar(@Nonnull Player player) {
        // The clear is done by sending a single space, not an empty string or null.
        sendActionBar(player, " ");
    }

    /**
     * Clears the action bar messages for all the online players.
     */
    public static void clearPlayersActionBar() {
        // Iterates over the online players at the moment of the call. Players who join later are
        // not cleared.
        for (Player player : Bukkit.getOnlinePlayers())
            clearActionBar(player);
    }

    /**
     * Sends a message in the action bar of a {@link Player} during the time
     * the condition is <code>true</code>.
     *
     * @param plugin    the owning plugin for this task.
     * @param player    the player to send the message to.
     * @param message   the message to be sent.
     * @param condition a {@link Callable} telling whether the message should keep being sent.
     */
    public static void sendActionBarWhile(@Nonnull Plugin plugin, @Nonnull Player player, @Nullable String message, @Nonnull Callable<Boolean> condition) {
        // The message is fixed when the call is made. Use the Callable overload to recompute it on
        // each send.
        com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar.sendActionBarWhile(plugin, player, message, condition);
    }

    /**
     * Sends a message in the action bar of a {@link Player} during the time
     * the condition is <code>true</code>.
     *
     * @param plugin    the owning plugin for this task.
     * @param player    the player to send the message to.
     * @param message   the message to be sent.
     * @param condition a {@link Callable} telling whether the message should keep being sent.
     */
    public static void sendActionBarWhile(@Nonnull Plugin plugin, @Nonnull Player player, @Nullable Callable<String> message, @Nonnull Callable<Boolean> condition) {
        com.evvalia.plugins.platform.bukkit.resources.xseries.messages.ActionBar.sendActionBarWhile(plugin, player, message, condition);
    }
}
