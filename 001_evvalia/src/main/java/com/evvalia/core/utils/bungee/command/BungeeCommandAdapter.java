package com.evvalia.core.utils.bungee.command;

import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.universal.compatibility.bungee.command.BungeeCommandSender;

import java.util.List;

/**
 * A command adapter class that wraps a UniversalCommand as a BungeeCommand.
 * This allows universal commands to work with the Bungee platform.
 */
public class BungeeCommandAdapter extends BungeeCommand {
    private final UniversalCommand universalCommand;

    /**
     * Creates a new BungeeCommandAdapter wrapping the given UniversalCommand.
     *
     * @param command The UniversalCommand to wrap.
     */
    public BungeeCommandAdapter(UniversalCommand command) {
        // Id, name, permission and aliases are passed to the base constructor; usage and
        // description are applied afterwards.
        super(command.getId(), command.getName(), command.getPermission(), command.getAliases());
        this.universalCommand = command;
        // The console setting is taken over from the wrapped command rather than left at the base
        // default.
        this.console = command.console;

        // Usage, description and permission are only overridden when the wrapped command supplies
        // them, so null keeps the BungeeCommand value.
        if (command.getUsage() != null)
            setUsage(command.getUsage());

        if (command.getDescription() != null)
            setDescription(command.getDescription());

        if (command.getPermission() != null)
            setPermission(command.getPermission());
    }

    /**
     * Executes this command with the specified sender and arguments.
     *
     * @param sender The sender executing the command.
     * @param label The command label used.
     * @param args The command arguments.
     * @return True if the command was executed successfully; false otherwise.
     */
    public boolean execute(BungeeSender sender, String label, String[] args) {
        // A new BungeeCommandSender wraps the underlying proxy sender on every call, and the
        // result comes straight from the universal command.
        return universalCommand.execute(new BungeeCommandSender(sender.getCommandSender()), label, args);
    }

    /**
     * Handles tab completion for this command, using the current sender and arguments.
     *
     * @return A list of tab completion suggestions.
     */
    public List<String> tabComplete() {
        // This reads the inherited sender and args fields, not parameters, so both must already
        // hold the current invocation's values.
        return universalCommand.onTabComplete(new BungeeCommandSender(sender.getCommandSender()), args);
    }

    /**
     * Internal method to handle command execution from the Bungee platform.
     * Casts the sender object to a BungeeSender and delegates to execute.
     *
     * @param object The sender object (should be a BungeeSender).
     * @param label The command label used.
     * @param args The command arguments.
     * @return True if the command was executed successfully; false otherwise.
     */
    public boolean onExecute(Object object, String label, String[] args) {
        // Throws ClassCastException if the object is not a BungeeSender.
        return execute((BungeeSender) object, label, args);
    }
}
