package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.InfoSubCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

/**
 * The sub-command that checks plugins for updates on BungeeCord: the universal InfoSubCommand, run for a Bungee sender.
 */
public class UpdateCheckCommand extends BungeeSubCommand {

    private final InfoSubCommand command;

    public UpdateCheckCommand() {
        this(new InfoSubCommand());
    }

    private UpdateCheckCommand(InfoSubCommand command) {
        super(command.getName(), command.getDescription());
        this.command = command;
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        return command.onExecute(new BungeeCommandSender(((BungeeSender) sender).getCommandSender()), getName(), args);
    }
}
