/*
 * Subcommand attached to a UniversalCommand. The parent's setSubCommands registers it under its
 * lower-cased name and sets itself as parent. From then on, the subcommand takes its plugin loader
 * from that parent. The name is kept in this class's own final field, and getName returns that
 * field, so the inherited setName changes the base name but not what getName reports or the key
 * used for registration.
 */
package com.evvalia.plugins.platform.universal.command;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.universal.UniversalCore;

import java.util.List;

/**
 * An abstract sub command for a Universal Plugin.
 */
public abstract class UniversalSubCommand extends UniversalCommand {

    private final String name;

    private UniversalCommand parent;
    private boolean ignoreLabel = false;

    public UniversalSubCommand(String name) {
        super(name, name);
        this.name = name;
    }

    public UniversalSubCommand(String name, List<String> aliases) {
        super(name, name, aliases);
        this.name = name;
    }

    public UniversalSubCommand(String name, String description) {
        super(name, name);
        this.name = name;
        setDescription(description);
    }

    public UniversalSubCommand(String name, String description, List<String> aliases) {
        super(name, name, aliases);
        this.name = name;
        setDescription(description);
    }

    @Override
    public String getName() {
        return name;
    }

    public UniversalCommand getParent() {
        return parent;
    }

    @Override
    public PluginLoader<?> getPluginLoader() {
        // Needs a parent, which setSubCommands assigns. UniversalCore.getInstance() is used only
        // when the parent's loader comes back null.
        return parent.getPluginLoader() != null ? parent.getPluginLoader() : UniversalCore.getInstance();
    }

    public void setParent(UniversalCommand parent) {
        this.parent = parent;
    }

    public UniversalSubCommand setIgnoreLabel(boolean ignore) {
        this.ignoreLabel = ignore;
        return this;
    }

    public boolean shouldIgnoreLabel() {
        return ignoreLabel;
    }

    @Override
    public boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public Integer getInteger(String str) {
        try {
            // Parses to an int and boxes it, returning null on any failure. For example, "7" gives
            // 7 and "x" gives null.
            return Integer.parseInt(str);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same joining as getArgs: ["a","b","c"] from 1 gives "b c", and a start at or past the end
     * gives "".
     */
    public String joinArgs(String[] args, int start) {
        if(start >= args.length) return "";
        StringBuilder sb = new StringBuilder();
        for(int i = start; i < args.length; i++) sb.append(args[i]).append(" ");
        return sb.toString().trim();
    }


}
