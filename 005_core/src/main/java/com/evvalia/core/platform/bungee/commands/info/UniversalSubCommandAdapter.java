package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

import net.md_5.bungee.api.CommandSender;

/**
 * A universal sub-command run as a BungeeCord sub-command, as BungeeCommandAdapter does for whole
 * commands: name and description come from it, and it runs for the Bungee sender.
 */
public abstract class UniversalSubCommandAdapter extends BungeeSubCommand {

    private final UniversalSubCommand command;

    protected UniversalSubCommandAdapter(UniversalSubCommand command) {
        super(command.getName(), command.getDescription());
        this.command = command;
    }

    boolean run(CommandSender sender, String[] args) {
        return command.onExecute(new BungeeCommandSender(sender), getName(), args);
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        return run(((BungeeSender) sender).getCommandSender(), args);
    }
}
