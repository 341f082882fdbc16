package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.ReloadCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

/**
 * The sub-command that reloads plugins on BungeeCord: the universal ReloadCommand, run for a Bungee sender.
 */
public class ReloadSubCommand extends BungeeSubCommand {

    private final ReloadCommand command;

    public ReloadSubCommand() {
        this(new ReloadCommand());
    }

    private ReloadSubCommand(ReloadCommand command) {
        super(command.getName(), command.getDescription());
        this.command = command;
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        return command.onExecute(new BungeeCommandSender(((BungeeSender) sender).getCommandSender()), getName(), args);
    }
}
