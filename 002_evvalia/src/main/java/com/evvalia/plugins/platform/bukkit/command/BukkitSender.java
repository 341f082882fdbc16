package com.evvalia.plugins.platform.bukkit.command;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Wraps a CommandSender. It counts as a player only when the sender is a Player.
 */
public class BukkitSender {

    private final CommandSender commandSender;

    public BukkitSender(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    public CommandSender getCommandSender() {
        return commandSender;
    }

    public boolean isPlayer() {
        return commandSender instanceof Player;
    }

    public Player getPlayer() {
        return isPlayer() ? (Player) commandSender : null;
    }

    public String getName() {
        return commandSender.getName();
    }

    public void sendMessage(String message) {
        commandSender.sendMessage(message);
    }

    public boolean hasPermission(String permission) {
        return commandSender.hasPermission(permission);
    }
}
