/*
 * Base for subcommands. It marks itself as a subcommand so execute skips its debug log, and it
 * returns no custom tab suggestions, so the parent's player-name fallback applies. It builds its
 * usage message from the parent that setSubCommands assigns.
 */
package com.evvalia.plugins.platform.bungee.command;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;

import java.util.List;

public abstract class BungeeSubCommand extends BungeeCommand {
    public boolean ignoreLabel;
    private BungeeCommand command;

    /**
     * Only the name is passed up, so a subcommand has no aliases or permission unless set later; a
     * null description leaves the field unset.
     */
    public BungeeSubCommand(String name, String description) {
        super(name);

        if (description != null) setDescription(description);
    }

    @Override
    public boolean isSubCommand() {
        return true;
    }

    @Override
    public List<String> tabComplete() {
        return null;
    }

    public BungeeCommand getCommand() {
        return command;
    }

    public void setCommand(BungeeCommand command) {
        this.command = command;
    }

    @Override
    public void cmdPreset(String command) {
        String mainLabel = getCommand().getName();
        // With ignoreLabel the label is just the parent's name; otherwise it becomes parent plus
        // subcommand name, after the first colon: parent "warp" and sub "set" give "warp set". The
        // parent must be set, or getCommand().getName() fails.
        String finalLabel = ignoreLabel ? "" : getName() != null ? getName().contains(":") ? getName().split(":")[1] : getName() : null;

        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%", !ignoreLabel && !getName().isEmpty() &&
                        finalLabel != null &&
                        !finalLabel.isEmpty() ? mainLabel + " " + finalLabel : mainLabel);

        String usage = getUsage();
        if (usage == null) usage = "";

        sender.sendMessage(result.replace("%usage%", usage));
    }
}
