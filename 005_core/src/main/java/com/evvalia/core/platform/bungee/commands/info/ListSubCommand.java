package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.PluginStatusCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

/**
 * The sub-command that lists the loaded plugins and addons on BungeeCord: the universal PluginStatusCommand, run for a Bungee sender.
 */
public class ListSubCommand extends BungeeSubCommand {

    private final PluginStatusCommand command;

    public ListSubCommand() {
        this(new PluginStatusCommand());
    }

    private ListSubCommand(PluginStatusCommand command) {
        super(command.getName(), command.getDescription());
        this.command = command;
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        return command.onExecute(new BungeeCommandSender(((BungeeSender) sender).getCommandSender()), getName(), args);
    }
}
