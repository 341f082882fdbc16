/*
 * Callback contract that returns completion suggestions for a sender and its current arguments.
 */
package com.evvalia.plugins.platform.bungee.command;

import java.util.List;

import net.md_5.bungee.api.CommandSender;

public interface TabCompleter {
    List<String> complete(CommandSender sender, String[] args);
}
