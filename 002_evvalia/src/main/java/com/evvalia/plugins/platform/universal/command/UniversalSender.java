package com.evvalia.plugins.platform.universal.command;

import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;

/**
 * Universal sender for commands.
 * @param <T> The type of sender.
 */
public abstract class UniversalSender<T> {

    /**
     * The wrapped platform object, fixed at construction.
     */
    private final T sender;

    /**
     * Whether the sender is the console.
     */
    public boolean console = false;

    public UniversalSender(T sender) {
        this.sender = sender;
    }

    /**
     * Gets the sender of the command.
     * @return The sender of the command.
     */
    public T getSender() {
        return sender;
    }

    /**
     * Gets the name of the sender.
     * @return The name of the sender.
     */
    public abstract String getName();

    /**
     * Gets the unique id of the sender.
     * @return The unique id of the sender.
     */
    public abstract UUID getUniqueId();

    /**
     * Checks if the sender is an operator.
     * @return Whether the sender is an operator.
     */
    public boolean isOp() {
        // Console counts as operator without a player lookup. For other senders, getPlayer must
        // return non-null.
        if(console) return true;
        UniversalPlayer<?> player = getPlayer();
        return player.isOp();
    }

    /**
     * Checks if the sender is a player.
     * @return Whether the sender is a player.
     */
    public abstract boolean isPlayer();

    /**
     * Checks if the sender is the console.
     * @return Whether the sender is the console.
     */
    public boolean isConsole() {
        return console;
    }

    /**
     * Checks if the sender has admin permissions.
     * @return Whether the sender has admin permissions.
     */
    public boolean hasAdminPermission() {
        // Operators and holders of the wildcard "*" node both count as admins.
        return isOp() || hasPermission("*");
    }

    public abstract UniversalPlayer<?> getPlayer();

    /**
     * Checks if the sender has a specific permission node.
     * @param permission The permission node to check.
     * @return Whether the sender has the permission node.
     */
    public abstract boolean hasPermission(String permission);

    /**
     * Sends a message to the sender.
     * @param message The message to send.
     */
    public abstract void sendMessage(String message);

    /**
     * Sends a title to the sender.
     * @param title The title to send.
     * @param subtitle The subtitle to send.
     */
    public boolean sendTitle(String title, String subtitle) {
        // Returns false for console without sending anything.
        if(console) return false;
        getPlayer().sendTitle(title, subtitle);
        return true;
    }

    /**
     * Sends a title to the sender.
     * @param title The title to send.
     * @param subtitle The subtitle to send.
     * @param in The time to fade in.
     * @param stay The time to stay.
     * @param out The time to fade out.
     */
    public boolean sendTitle(String title, String subtitle, int in, int stay, int out) {
        if(console) return false;
        getPlayer().sendTitle(title, subtitle, in, stay, out);
        return true;
    }

    /**
     * Sends an action bar to the sender.
     * @param message The message to send.
     */
    public boolean sendActionBar(String message) {
        // -1 means no duration, so the overload without one is used.
        return sendActionBar(message, -1);
    }

    /**
     * Sends an action bar to the sender.
     * @param message The message to send.
     * @param duration The duration of the action bar. If 0 or less, no duration is passed on.
     */
    public boolean sendActionBar(String message, long duration) {
        if(console) return false;
        // Only positive durations are passed on. Zero or negative uses the overload without a
        // duration.
        if(duration > 0) getPlayer().sendActionBar(message, duration);
        else getPlayer().sendActionBar(message);
        return true;
    }

    /**
     * Sends a {@link TextInteract} message to the sender.
     * @param textInteract The message to send.
     */
    public boolean sendMessage(TextInteract textInteract) {
        // Not sent to console, and false is returned.
        if(console) return false;
        textInteract.send(getPlayer());
        return true;
    }

    public void sendMessage(String... message) {
        // Each line is sent as its own message, in array order.
        for (String msg : message) sendMessage(msg);
    }

    @Override
    public String toString() {
        // Calls isPlayer and isOp, so a non-console sender needs a player here too.
        return "UniversalSender{" +
                "sender=" + sender +
                ", isPlayer=" + isPlayer() +
                ", isOp =" + isOp() +
                ", console=" + console +
                '}';
    }


}
