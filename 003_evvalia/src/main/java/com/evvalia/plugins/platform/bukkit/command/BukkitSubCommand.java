/*
 * Sub-command that runs through the inherited execute checks but builds its preset message from
 * the parent command's label. Its tabComplete() returns null.
 */
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;

import java.util.List;

@SuppressWarnings("all")
public abstract class BukkitSubCommand extends BukkitCommand {
    
    /**
     * When true, %label% shows only the parent's label.
     */
    public boolean ignoreLabel;
    
    private BukkitCommand command;
    
    /**
     * The name is also the id; a null description, or null or empty aliases, leaves the defaults
     * in place.
     */
    public BukkitSubCommand(String name, String description, List<String> aliases) {
        super(name);
        
        if (description != null)
            setDescription(description);
        if (aliases != null && !aliases.isEmpty())
            setAliases(aliases);
    }
    
    @Override
    public boolean isSubCommand() {
        return true;
    }
    
    @Override
    public List<String> tabComplete() {
        return null;
    }
    
    public BukkitCommand getCommand() {
        return command;
    }
    
    public void setCommand(BukkitCommand command) {
        this.command = command;
    }
    
    @Override
    public void cmdPreset(String command) {
        // A parent label "plugin:home" with the label "set" gives "home set"; an empty name or a
        // missing label gives just "home".
        String mainLabel = getCommand().getLabel().contains(":") ? getCommand().getLabel().split(":")[1] : getCommand().getLabel();
        String finalLabel = ignoreLabel ? "" : label != null ? (label.contains(":") ? label.split(":")[1] : label) : null;
        
        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset").replace("%info%",
                command).replace("%label%", (!ignoreLabel && !getName().isEmpty() && finalLabel != null && !finalLabel.isEmpty()) ? (mainLabel +
                " " + finalLabel) : mainLabel);
        
        sender.sendMessage(result.replace("%usage%", getUsage()));
    }
}
