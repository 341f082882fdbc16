// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
