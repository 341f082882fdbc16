/*
 * Wraps a BungeeCord CommandSender as a UniversalSender and tracks player versus console like the
 * Bukkit sender. Its sendMessage also renders MiniMessage markup for players: Bedrock players get
 * legacy text and others get an Adventure component. Console senders, and any failure along the
 * way, get the raw string.
 */
package com.evvalia.plugins.platform.universal.compatibility.bungee.command;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeCommandSender extends UniversalSender<CommandSender> {
    private final CommandSender commandSender;
    private final ProxiedPlayer player;

    public BungeeCommandSender(CommandSender sender) {
        super(sender);
        this.commandSender = sender;

        // A non-player sender, such as the proxy console, gets no player and is flagged console.
        if (commandSender instanceof ProxiedPlayer) {
            this.player = (ProxiedPlayer) commandSender;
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
        // A null or empty permission always passes, and a sender holding "*" passes for every
        // node.
        return permission == null || permission.isEmpty() || commandSender.hasPermission("*") || commandSender.hasPermission(permission);
    }

    @Override
    public void sendMessage(String message) {
        // Only players whose text looks like MiniMessage take the rich path, while the console
        // always gets the raw string.
        if (player != null && isMiniMessage(message)) {
            try {
                // Bedrock players get a legacy-text conversion, and the return skips the Adventure
                // path.
                if (CacheUser.isBedrock(player)) {
                    player.sendMessage(BedrockCompatibility.toLegacyText(message));
                    return;
                }

                EvvaLiaHolder.getAdventure().player(player).sendMessage(
                        MiniMessage.miniMessage().deserialize(message)
                );
                return;
            } catch (Exception ignored) {
            }
        }
        // This line is reached for console senders, for text that is not MiniMessage, and after
        // any exception in the rich path. In each case the text is sent unparsed, markup included.
        commandSender.sendMessage(message);
    }

    /**
     * Guesses MiniMessage by substring, and a null message gives false. "<gold>Hi" and
     * "<dark_red>Hi" (through the "<dark_" prefix) give true, as does any text with a closing "</"
     * or a "<#" hex color. "a < b" gives false.
     */
    private static boolean isMiniMessage(String message) {
        if (message == null) return false;
        return message.contains("<click:") ||
                message.contains("<hover:") ||
                message.contains("</") ||
                message.contains("<#") ||
                message.contains("<aqua>") ||
                message.contains("<black>") ||
                message.contains("<blue>") ||
                message.contains("<bold>") ||
                message.contains("<dark_") ||
                message.contains("<gold>") ||
                message.contains("<gray>") ||
                message.contains("<green>") ||
                message.contains("<italic>") ||
                message.contains("<obfuscated>") ||
                message.contains("<red>") ||
                message.contains("<reset>") ||
                message.contains("<strikethrough>") ||
                message.contains("<underlined>") ||
                message.contains("<white>") ||
                message.contains("<yellow>");
    }
}
