package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.InfoSubCommand;

/**
 * The sub-command that checks plugins for updates on BungeeCord: the universal InfoSubCommand.
 */
public class UpdateCheckCommand extends UniversalSubCommandAdapter {

    public UpdateCheckCommand() {
        super(new InfoSubCommand());
    }
}
