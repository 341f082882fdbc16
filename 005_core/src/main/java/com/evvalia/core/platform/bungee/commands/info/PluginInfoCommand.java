package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;

/**
 * The plugin info sub-command on BungeeCord: the universal PluginInfoCommand, run for a Bungee
 * sender.
 */
public class PluginInfoCommand extends BungeeSubCommand {

    private final com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand command;

    public PluginInfoCommand() {
        this(new com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand());
    }

    private PluginInfoCommand(com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand command) {
        super(command.getName(), command.getDescription());
        this.command = command;
    }

    /** Shows the plugin info on the proxy console. */
    public static void execute() {
        new PluginInfoCommand().run(ProxyServer.getInstance().getConsole(), new String[0]);
    }

    private boolean run(CommandSender sender, String[] args) {
        return command.onExecute(new BungeeCommandSender(sender), getName(), args);
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        return run(((BungeeSender) sender).getCommandSender(), args);
    }
}
