/*
 * Wraps a Velocity CommandSource, treating it as a player only when it is a Player instance. It
 * gives console-safe names and ids, sends legacy section-coded text as MiniMessage rich messages,
 * applies a lenient permission check, and runs text as chat or as a command.
 */
package com.evvalia.plugins.platform.velocity.command;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.cache.CacheUser;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class VelocitySender {

    private final CommandSource commandSource;

    public VelocitySender(CommandSource source) {
        this.commandSource = source;
    }

    public CommandSource getCommandSource() {
        return commandSource;
    }

    public boolean isPlayer() {
        return getPlayer() != null;
    }

    public Player getPlayer() {
        if (commandSource instanceof Player) {
            return (Player) commandSource;
        }
        return null;
    }

    public String getName() {
        if (isPlayer()) {
            return getPlayer().getUsername();
        }
        // Non-players are always reported as "Console".
        return "Console";
    }

    public UUID getUniqueId() {
        return isPlayer() ? getPlayer().getUniqueId() : null;
    }

    private static Component legacy(final String msg) {
        return LegacyComponentSerializer.legacySection().deserialize(msg);
    }

    /**
     * Legacy § codes become a component, which is written out as MiniMessage markup and parsed
     * again by sendRichMessage, so "§cHi" arrives as red text.
     */
    public void sendMessage(String message) {
        String result = MiniMessage.miniMessage().serialize(legacy(message));
        commandSource.sendRichMessage(result);
    }

    public void sendMessages(String... messages) {
        for (String m : messages) {
            String result = MiniMessage.miniMessage().serialize(legacy(m));
            commandSource.sendRichMessage(result);
        }
    }

    /**
     * A null or empty permission, a "*" holder, or any non-player source passes; only players are
     * checked for the specific node.
     */
    public boolean hasPermission(String permission) {
        if (permission != null && !permission.isEmpty()) {
            if (commandSource.hasPermission("*")) {
                return true;
            }

            if (!isPlayer()) {
                return true;
            }
            return commandSource.hasPermission(permission);
        }
        return true;
    }

    /**
     * Players send the text as if they had typed it, keeping the slash so it runs as a command;
     * other sources have one leading "/" removed and run it through the proxy's command manager
     * asynchronously.
     */
    public void chat(String run) {
        if (isPlayer()) {
            getPlayer().spoofChatInput(run);
            return;
        } else if (run.startsWith("/")) {
            run = run.substring(1);
        }
        EvvaLiaHolder.getProxy().getCommandManager().executeAsync(commandSource, run);
    }

    /**
     * Null for non-players, unlike the command's getCacheUser.
     */
    public CacheUser getCacheUser() {
        Player player = getPlayer();
        if (player == null) {
            return null;
        }
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }
}
