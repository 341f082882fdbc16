/*
 * Wraps a Bukkit CommandSender as a UniversalSender. The constructor decides once whether the
 * sender is a player or the console, and identity, permission and messaging calls are answered
 * from that decision.
 */
package com.evvalia.plugins.platform.universal.compatibility.bukkit.command;

import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitCommandSender extends UniversalSender<CommandSender> {
    private final CommandSender commandSender;
    private final Player player;

    public BukkitCommandSender(CommandSender sender) {
        super(sender);
        this.commandSender = sender;

        // A sender that is not a Player, such as the console, is flagged console and has no
        // player. The player-based getters below then return null or false.
        if (commandSender instanceof Player) {
            this.player = (Player) commandSender;
            this.console = false;
        } else {
            this.player = null;
            this.console = true;
        }
    }

    @Override
    public String getName() {
        return commandSender.getName();
    }

    @Override
    public UUID getUniqueId() {
        return player != null ? player.getUniqueId() : null;
    }

    @Override
    public boolean isPlayer() {
        return player != null;
    }

    @Override
    public UniversalPlayer<?> getPlayer() {
        return UniversalPlayer.of(player);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Access is granted when no permission is required (null or empty) or when the sender
        // holds the wildcard "*". Otherwise the exact node is checked, so a "*" holder passes
        // "kit.vip" even without that node.
        return permission == null || permission.isEmpty() || commandSender.hasPermission("*") || commandSender.hasPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        commandSender.sendMessage(message);
    }

    @Override
    public String toString() {
        return "BukkitCommandSender{" +
                "commandSender=" + commandSender +
                ", player=" + player +
                ", console=" + console +
                '}';
    }
}
