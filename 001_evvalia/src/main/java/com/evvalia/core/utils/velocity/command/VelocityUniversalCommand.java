/*
 * Adapts a platform-neutral UniversalCommand to the Velocity command type: the constructor copies
 * its id, name, permission, aliases and console setting, and execution and tab completion wrap the
 * Velocity command source in a new VelocityCommandSender before delegating to the wrapped command.
 */
package com.evvalia.core.utils.velocity.command;

import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.universal.compatibility.velocity.command.VelocityCommandSender;
import com.evvalia.plugins.platform.velocity.command.VelocityCommand;
import com.velocitypowered.api.command.CommandSource;

import java.util.List;

public class VelocityUniversalCommand extends VelocityCommand {

    private final UniversalCommand command;

    public VelocityUniversalCommand(UniversalCommand command) {
        super(command.getId(), command.getName(), command.getPermission(), command.getAliases());
        this.command = command;
        this.console = command.console;

        // Usage, description and permission are copied only when set, so nulls leave the
        // superclass values.
        if (command.getUsage() != null)
            this.setUsage(command.getUsage());
        if (command.getDescription() != null)
            this.setDescription(command.getDescription());
        if (command.getPermission() != null)
            this.setPermission(command.getPermission());
    }

    @Override
    public boolean onExecute(VelocityCommandSender sender, String label, String[] args) {
        // The sender's raw object must be a Velocity CommandSource for this cast.
        return command.execute(new VelocityCommandSender((CommandSource) sender.getSender()), label, args);
    }

    public List<String> tabComplete() {
        return command.onTabComplete(new VelocityCommandSender((CommandSource) sender.getSender()), args);
    }

}
