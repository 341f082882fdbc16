/*
 * Base class for commands that run on any supported platform. execute() first stores the call's
 * label, sender, args and player in public fields, then calls the subclass's onExecute, so helpers
 * such as cmdPreset and getArgs read the values of the latest call on this instance. Subcommands
 * sit in a concurrent map keyed by lower-cased name. setSubCommands filters them by platform and
 * sets this command as their parent. Setters return this so calls can be chained.
 */
package com.evvalia.plugins.platform.universal.command;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A primary command for a Universal Plugin.
 */
public abstract class UniversalCommand {

    /**
     * Captured once when the class loads. getPluginLoader falls back to it when the instance's
     * pluginLoader is null.
     */
    private static PluginLoader<?> core = PluginLoader.getCore();

    public String label;
    public UniversalSender<?> sender;
    public String[] args;
    public boolean console = true;
    public PluginPlatform platform;
    public UniversalPlayer<?> player;

    /**
     * id never changes after construction. name starts equal to id unless one is given, and
     * setName can change it later.
     */
    private final String id;
    private String name;
    private List<String> aliases = new ArrayList<>();

    private String permission, description, usage;

    private PluginLoader<?> pluginLoader = PluginLoader.getCore();

    public List<String> execute;

    private final Map<String, UniversalSubCommand> subCommands = new ConcurrentHashMap<>();

    public UniversalCommand(String id) {
        this.id = id;
        this.name = id;
    }

    public UniversalCommand(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public UniversalCommand(String id, String name, List<String> aliases) {
        this.id = id;
        this.name = name;
        // A null aliases list leaves the empty ArrayList in place.
        if (aliases != null) this.aliases = new ArrayList<>(aliases);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so it is copied into an
     * ArrayList, as the List constructor does.
     */
    public UniversalCommand(String id, String name, String... aliases) {
        this.id = id;
        this.name = name;
        if (aliases != null) this.aliases = new ArrayList<>(Arrays.asList(aliases));
    }

    /**
     * Tries a direct map hit on the lower-cased label first. On a miss it scans for a matching id,
     * name or alias, ignoring case. For example, "TP" against a subcommand named "teleport" with
     * alias "tp" misses the map, because the key is "teleport", and is then found by the alias
     * scan. If two subcommands share an alias, the map's iteration order decides which one is
     * returned. A null label returns null.
     */
    public UniversalSubCommand getSubCommand(String label) {
        if (label == null) return null;
        String lookup = label.toLowerCase();
        UniversalSubCommand direct = subCommands.get(lookup);
        if (direct != null) return direct;
        return subCommands.values().stream()
                .filter(s -> s.getId().equalsIgnoreCase(label)
                        || s.getName().equalsIgnoreCase(label)
                        || s.getAliases().stream().anyMatch(a -> a.equalsIgnoreCase(label)))
                .findFirst().orElse(null);
    }

    public Collection<UniversalSubCommand> getSubCommands() {
        return subCommands.values();
    }

    public UniversalCommand setSubCommands(List<UniversalSubCommand> commands) {
        for (UniversalSubCommand c : commands) {
            // Skips null entries and subcommands bound to a platform other than the current one. A
            // null platform means any platform. When two subcommands have the same lower-cased
            // name, the later one replaces the earlier in the map.
            if (c == null || (c.platform != null && c.platform != PluginPlatform.CURRENT)) continue;
            subCommands.put(c.getName().toLowerCase(), c);
            c.setParent(this);
        }
        return this;
    }

    public UniversalCommand setSubCommands(UniversalSubCommand... commands) {
        return setSubCommands(Arrays.asList(commands));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UniversalCommand setName(String name) {
        this.name = name;
        return this;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public UniversalCommand setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public UniversalCommand setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public UniversalCommand setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * A null usage is replaced by "" and stored, so this never returns null.
     */
    public @NotNull String getUsage() {
        if (usage == null) {
            usage = "";
            return "";
        }
        return usage;
    }

    public UniversalCommand setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public PluginLoader<?> getPluginLoader() {
        // setPluginLoader already turns null into the current core. This covers a null field by
        // returning the core captured at class load.
        if (pluginLoader == null) return core;
        return pluginLoader;
    }

    public UniversalCommand setPluginLoader(PluginLoader<?> loader) {
        this.pluginLoader = loader != null ? loader : PluginLoader.getCore();
        return this;
    }

    public List<String> getExecute() {
        return execute;
    }

    public UniversalCommand setExecute(List<String> execute) {
        this.execute = execute;
        return this;
    }

    public boolean execute(UniversalSender<?> sender, String label, String[] args) {
        this.label = label;
        this.sender = sender;
        // Fields are set before onExecute so helpers like cmdPreset can read label and sender.
        // Player is null for non-player senders.
        this.args = args == null ? new String[0] : args;
        // onExecute receives the args parameter exactly as passed, while the args field holds the
        // non-null copy.
        this.player = sender.isPlayer() ? sender.getPlayer() : null;

        return onExecute(sender, label, args);
    }

    public abstract boolean onExecute(UniversalSender<?> sender, String label, String[] args);

    public List<String> tabComplete() {
        return null;
    }

    public List<String> onTabComplete(UniversalSender<?> sender, String[] args) {
        this.sender = sender;
        this.player = sender.getPlayer();
        this.args = args;
        List<String> tab = tabComplete();
        // A null list and an empty list both give null to the caller.
        if (tab == null || tab.isEmpty()) return null;
        return tab;
    }

    public void cmdPreset(String command) {
        // Keeps the part after the first colon of a namespaced label, so "myplugin:kit" becomes
        // "kit". This needs label to have been set by execute first.
        String finalLabel = label.contains(":") ? label.split(":")[1] : label;
        // Builds the message from the core's "command-execute-preset" text with the §c colour code
        // in front. It then replaces %info% with the command, %label% with the trimmed label, and
        // %usage% with the usage below.
        String result = "§c" + PluginLoader.getCore().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%", finalLabel);
        String usage = this.getUsage();
        if (usage == null) usage = "";
        sender.sendMessage(result.replace("%usage%", usage));
    }

    public boolean isSubCommand() {
        return false;
    }

    /**
     * Returns the boxed value, or null when parsing fails. For example, "12" gives 12, while
     * "1.5", null, and numbers beyond int range give null.
     */
    public Integer getInteger(String string) {
        try {
            return Integer.valueOf(string);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts a leading sign, so "-3" is true. The empty string and values outside int range are
     * false.
     */
    public boolean isNumeric(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String[] getArgs() {
        return args;
    }


    /**
     * Joins the args from starting onward with single spaces. For example, ["give","bob","a","b"]
     * from 2 gives "a b". A null array or a start past the end gives "".
     */
    public String getArgs(String[] args, int starting) {
        if(args == null || starting >= args.length){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = starting; i < args.length; i++) {
            stringBuilder.append(args[i]).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    public boolean isValidString(String string) {
        // Only ASCII letters and digits are allowed. Because of the *, the empty string also
        // matches.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(string);
        return match.matches();
    }

    public void sendPluginMessage(UniversalPlayer<?> player, String channel, String subChannel, String... values) {
        // Sets the field to the current core the first time it is found null, then forwards the
        // message through it.
        if (pluginLoader == null) pluginLoader = PluginLoader.getCore();
        pluginLoader.sendPluginMessage(player, channel, subChannel, values);
    }

}
