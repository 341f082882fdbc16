package com.evvalia.core.platform.bungee.commands.info;

/**
 * The plugin info sub-command on BungeeCord: the universal PluginInfoCommand.
 */
public class PluginInfoCommand extends UniversalSubCommandAdapter {

    public PluginInfoCommand() {
        super(new com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand());
    }
}
