/*
 * Adapts a UniversalCommand so it can be registered and run as a BukkitCommand. The constructor
 * copies the command's identity and settings, and each execution or tab completion wraps the
 * Bukkit sender in a BukkitCommandSender before calling the universal command.
 */
package com.evvalia.core.utils.bukkit.command;

import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.compatibility.bukkit.command.BukkitCommandSender;

import java.util.List;

public class UniversalCommandWrapper extends BukkitCommand {

    private final UniversalCommand command;

    public UniversalCommandWrapper(UniversalCommand command) {
        super(command.getId(), command.getName(), command.getAliases());

        this.command = command;
        // Copies the console flag so the wrapper keeps the universal command's setting.
        console = command.console;

        // Optional settings are copied only when non-null, so unset ones keep the BukkitCommand
        // defaults.
        if (command.getUsage() != null)
            setUsage(command.getUsage());
        if (command.getDescription() != null)
            setDescription(command.getDescription());
        if (command.getPermission() != null)
            setPermission(command.getPermission());
        if (command.getPluginLoader() != null)
            setPluginLoader(command.getPluginLoader());
    }

    public boolean executeCommand(BukkitSender sender, String label, String[] args) {
        return command.execute((UniversalSender) new BukkitCommandSender(sender.getCommandSender()), label, args);
    }

    @Override
    public List<String> tabComplete() {
        // sender and args are not parameters here, so they resolve to members inherited from
        // BukkitCommand.
        return command.onTabComplete((UniversalSender) new BukkitCommandSender(sender.getCommandSender()), args);
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        // The cast throws ClassCastException if the sender is not a BukkitSender.
        return executeCommand((BukkitSender) sender, label, args);
    }

}
