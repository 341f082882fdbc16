package com.evvalia.core.platform.bungee.commands.info;

import net.md_5.bungee.api.ProxyServer;

/**
 * The plugin info sub-command on BungeeCord: the universal PluginInfoCommand.
 */
public class PluginInfoCommand extends UniversalSubCommandAdapter {

    public PluginInfoCommand() {
        super(new com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand());
    }

    /** Shows the plugin info on the proxy console. */
    public static void execute() {
        new PluginInfoCommand().run(ProxyServer.getInstance().getConsole(), new String[0]);
    }
}
