/*
 * Cancellable event carrying a player, an above-name message and a custom flag; the player and
 * flag are fixed at construction, and the message is exposed only through its getter.
 */
package com.evvalia.products.leaftags.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

import org.bukkit.entity.Player;

public class AboveNameChangeEvent extends BukkitCancellableEvent {

    private final Player player;
    private final boolean custom;
    private String message;

    public AboveNameChangeEvent(Player player, String message, boolean custom) {
        this.player = player;
        this.message = message;
        this.custom = custom;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the player's name rather than the Player object, so player must be non-null when
        // this is called.
        return "AboveNameChangeEvent{" +
                "player=" + player.getName() +
                ", custom=" + custom +
                ", message='" + message + '\'' +
                '}';
    }

}
