/*
 * Child command that setSubCommands attaches to a parent, which supplies the parent id used in its
 * usage message. isSubCommand returning true suppresses the parent's debug log for its runs. Its
 * cmdPreset builds the label as the parent id followed by its own id. It overrides tabComplete to
 * return null, which suggest treats as no suggestions.
 */
package com.evvalia.plugins.platform.velocity.command;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;

import java.util.List;

public abstract class VelocitySubCommand extends VelocityCommand {

    public boolean ignoreLabel; // Ignora o label no cmdPreset.
    private VelocityCommand command;

    /**
     * super(name) stores the value as the id and the name; setSubCommands keys by getName.
     */
    public VelocitySubCommand(String name, String description) {
        super(name);
        if (description != null) {
            this.setDescription(description);
        }
    }

    @Override
    public boolean isSubCommand() {
        return true;
    }

    @Override
    public List<String> tabComplete() {
        return null;
    }

    public VelocityCommand getCommand() {
        return this.command;
    }

    public void setCommand(VelocityCommand command) {
        this.command = command;
    }

    @Override
    public void cmdPreset(String command) {
        // Requires setCommand, normally through setSubCommands, to have run first; otherwise
        // getCommand is null and this throws.
        String mainLabel = this.getCommand().getId();
        final String finalLabel = this.ignoreLabel ? "" : (this.getId() == null ? null : (this.getId().contains(":") ? this.getId().split(":")[1] : this.getId()));
        // With parent id "kit" and sub id "give", the label is "kit give"; with ignoreLabel set,
        // or an empty own id, it is only "kit".
        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset")
                .replace("%info%", command).replace("%label%", (!this.ignoreLabel && !this.getId().isEmpty() ? (finalLabel == null || finalLabel.isEmpty()) ? mainLabel
                : mainLabel + " " + finalLabel : mainLabel));
        this.sender.sendMessage(result.replace("%usage%", this.getUsage()));
    }
}
