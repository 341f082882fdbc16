package com.evvalia.core.platform.bungee.commands.info;

import com.evvalia.core.platform.universal.commands.chat.PluginStatusCommand;

/**
 * The sub-command that lists the loaded plugins and addons on BungeeCord: the universal PluginStatusCommand.
 */
public class ListSubCommand extends UniversalSubCommandAdapter {

    public ListSubCommand() {
        super(new PluginStatusCommand());
    }
}
