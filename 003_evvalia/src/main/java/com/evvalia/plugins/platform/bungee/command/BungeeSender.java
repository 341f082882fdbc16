/*
 * Wraps a proxy CommandSender and passes messaging, group and permission calls straight to it. On
 * top of that it adds player detection, a more lenient permission check, a chat helper that covers
 * both players and the console, and a lookup in the player cache.
 */
package com.evvalia.plugins.platform.bungee.command;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;

import java.util.Collection;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeSender implements CommandSender {
    private final CommandSender commandSender;

    public BungeeSender(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    public CommandSender getCommandSender() {
        return commandSender;
    }

    public boolean isPlayer() {
        return getPlayer() != null;
    }

    /**
     * Returns null for the console or any other sender that is not a ProxiedPlayer; isPlayer is
     * built on this result.
     */
    public ProxiedPlayer getPlayer() {
        if (commandSender instanceof ProxiedPlayer) {
            return (ProxiedPlayer) commandSender;
        }

        return null;
    }

    @Override
    public String getName() {
        return commandSender.getName();
    }

    @Override
    public void sendMessage(String s) {
        commandSender.sendMessage(s);
    }

    @Override
    public void sendMessages(String... strings) {
        commandSender.sendMessages(strings);
    }

    @Override
    public void sendMessage(BaseComponent... baseComponents) {
        commandSender.sendMessage(baseComponents);
    }

    @Override
    public void sendMessage(BaseComponent baseComponent) {
        commandSender.sendMessage(baseComponent);
    }

    @Override
    public Collection<String> getGroups() {
        return commandSender.getGroups();
    }

    @Override
    public void addGroups(String... strings) {
        commandSender.addGroups(strings);
    }

    @Override
    public void removeGroups(String... strings) {
        commandSender.removeGroups(strings);
    }

    /**
     * A null or empty permission counts as granted, and a sender holding "*" passes every check;
     * otherwise the wrapped sender decides.
     */
    @Override
    public boolean hasPermission(String s) {
        if (s == null || s.isEmpty()) return true;
        if (commandSender.hasPermission("*")) return true;

        return commandSender.hasPermission(s);
    }

    @Override
    public void setPermission(String s, boolean b) {
        commandSender.setPermission(s, b);
    }

    @Override
    public Collection<String> getPermissions() {
        return commandSender.getPermissions();
    }

    /**
     * Players send the text as their own chat. Any other sender has one leading slash removed and
     * the rest sent as a proxy command, with this wrapper as the sender: "/alert hi" runs "alert
     * hi".
     */
    public void chat(String run) {
        if (this.isPlayer()) {
            this.getPlayer().chat(run);
        } else {
            if (run.startsWith("/")) {
                run = run.substring(1);
            }

            ProxyServer.getInstance().getPluginManager().dispatchCommand(this, run);
        }
    }

    /**
     * Obter usuário do cache.
     *
     * @return CacheUser
     */
    public CacheUser getCacheUser() {
        // Returns null for non-players, unlike BungeeCommand.getCacheUser, which returns an empty
        // CacheUser in that case.
        ProxiedPlayer player = getPlayer();
        if (player == null) return null;

        return EvvaLiaHolder.getCacheManager().getCache(player);
    }
}
