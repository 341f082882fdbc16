/*
 * Command nested under a main BukkitCommand, which is linked through setCommand; the parent's
 * setSubCommands makes that call. It reports itself as a sub command and gives no tab completions
 * of its own. Its usage message joins the parent's label with its own label, unless ignoreLabel is
 * set.
 */
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;

import java.util.List;

public abstract class BukkitSubCommand extends BukkitCommand{

    public boolean ignoreLabel;
    private BukkitCommand command;

    /**
     * Creates a new SubCommand.
     *
     * @param name        the label
     * @param description the description
     * @param aliases     the aliases
     */
    public BukkitSubCommand(String name, String description, List<String> aliases){
        // Only the name is passed up, so it serves as both id and label. Description and aliases
        // are applied only when they are given.
        super(name);
        if(description != null)
            setDescription(description);
        if(aliases != null && !aliases.isEmpty())
            setAliases(aliases);
    }

    @Override
    public boolean isSubCommand(){
        return true;
    }

    @Override
    public List<String> tabComplete(){
        return null;
    }

    /**
     * Get the main command
     *
     * @return the main command
     */
    public BukkitCommand getCommand(){
        return command;
    }

    /**
     * Set the main command
     *
     * @param command the main command
     */
    public void setCommand(BukkitCommand command){
        this.command = command;
    }

    @Override
    public void cmdPreset(String command){
        // Drops any namespace prefix, so a parent label "evv:shop" gives "shop". setCommand must
        // have been called before this runs.
        String mainLabel = getCommand().getLabel().contains(":") ? getCommand().getLabel().split(":")[1] : getCommand().getLabel();
        String label = ignoreLabel ? "" : this.label != null ? (this.label.contains(":") ? this.label.split(":")[1] : this.label) : null;
        // With main label "shop", sub label "buy" and ignoreLabel false, %label% becomes "shop
        // buy"; otherwise it is just "shop".
        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%",
                        !ignoreLabel && !getName().isEmpty() && label != null && !label.isEmpty() ? mainLabel + " " + label : mainLabel);
        sender.sendMessage(result.replace("%usage%", this.getUsage()));
    }
}
