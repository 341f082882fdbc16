package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.ReloadCommand;

/**
 * The sub-command that reloads plugins on BungeeCord: the universal ReloadCommand.
 */
public class ReloadSubCommand extends UniversalSubCommandAdapter {

    public ReloadSubCommand() {
        super(new ReloadCommand());
    }
}
