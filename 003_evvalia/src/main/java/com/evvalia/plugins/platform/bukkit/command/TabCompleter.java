/*
 * Optional interface a BukkitCommand implements to supply its own tab completions.
 */
package com.evvalia.plugins.platform.bukkit.command;

import java.util.List;

import org.bukkit.command.CommandSender;

public interface TabCompleter {
	
	List<String> complete(CommandSender sender, String label, String[] args);

}
