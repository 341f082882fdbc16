/*
 * Base for proxy commands: Velocity calls execute and suggest, which store the invocation's
 * sender, arguments and player on the instance before handing off to the subclass's onExecute or
 * tabComplete. execute only reaches onExecute after checking the console flag, the player's cache
 * entry, a permission and cooldowns, and it turns any exception into a failure message plus a log
 * line. Subcommands live in a cache keyed by name, are linked back to this command, and are looked
 * up by name or alias. The remaining helpers parse arguments and format the usage message.
 */
package com.evvalia.plugins.platform.velocity.command;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.cache.CacheUser;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.commons.interfaces.CommandInterface;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;
import com.evvalia.plugins.platform.universal.compatibility.velocity.command.VelocityCommandSender;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VelocityCommand implements SimpleCommand, PluginCommand, CommandInterface<VelocityCommandSender> {

    private final String id;
    /**
     * Overwritten on every execute and suggest call, so subclasses reading it inside onExecute see
     * the current invocation's sender.
     */
    public VelocityCommandSender sender;

    public String[] args;
    /**
     * When true, execute also runs for non-player sources; when false those sources only produce a
     * warning log.
     */
    public boolean console = false;
    /**
     * Reset to null at the start of execute and filled only for player sources, so it stays null
     * for console runs.
     */
    public Player player;

    private String name;
    private PluginLoader<?> pluginLoader;
    private List<String> execute;
    private String description;
    private String usage;

    /**
     * Keyed by subcommand name, so registering a second subcommand with the same name replaces the
     * first.
     */
    private Cache<String, VelocitySubCommand> subCommands = Caffeine.newBuilder().build();

    private String permission;

    /**
     * Uses the name as the id as well, with no permission and the empty alias list from the field
     * initializer; every constructor takes the loader from the shared holder, since the field
     * starts unset.
     */
    public VelocityCommand(String name) {
        this.id = name;
        this.name = name;

        if (this.pluginLoader == null) {
            this.pluginLoader = EvvaLiaHolder.getInstance().getVelocityPluginLoader();
        }
    }

    public VelocityCommand(String id, String name, String permission, List<String> list) {
        this.id = id;
        this.name = name;
        this.permission = permission;
        this.aliases = list;

        if (this.pluginLoader == null) {
            this.pluginLoader = EvvaLiaHolder.getInstance().getVelocityPluginLoader();
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding to the result of getCommandAliases
     * afterwards throws UnsupportedOperationException.
     */
    public VelocityCommand(String id, String name, String permission, String... aliases) {
        this.name = name;
        this.id = id;
        this.permission = permission;
        this.aliases = Arrays.asList(aliases);

        if (this.pluginLoader == null) {
            this.pluginLoader = EvvaLiaHolder.getInstance().getVelocityPluginLoader();
        }
    }

    public VelocityCommand(String id, String name, List<String> list) {
        this.name = name;
        this.id = id;
        this.aliases = list;

        if (this.pluginLoader == null) {
            this.pluginLoader = EvvaLiaHolder.getInstance().getVelocityPluginLoader();
        }
    }

    public VelocityCommand(String id, String name, String... aliases) {
        this.id = id;
        this.name = name;
        this.aliases = Arrays.asList(aliases);

        if (this.pluginLoader == null) {
            this.pluginLoader = EvvaLiaHolder.getInstance().getVelocityPluginLoader();
        }
    }

    /**
     * Linear scan: names match ignoring case, but aliases are compared against the lowercased
     * label, so "Help" finds alias "help" only if that alias is stored in lowercase. Returns the
     * first match in the map's iteration order, or null.
     */
    public VelocitySubCommand getSubCommand(String label) {
        return subCommands.asMap().values().stream()
                .filter(sub -> sub.getName().equalsIgnoreCase(label) || (sub.getCommandAliases() != null
                        && sub.getCommandAliases().contains(label.toLowerCase())))
                .findFirst()
                .orElse(null);
    }

    public Cache<String, VelocitySubCommand> getSubCommands() {
        return subCommands;
    }

    /**
     * Sets each subcommand's parent before storing it, because the subcommand's cmdPreset reads
     * the parent id; returns this for chaining.
     */
    public VelocityCommand setSubCommands(VelocitySubCommand... commands) {
        for (VelocitySubCommand command : commands) {
            command.setCommand(this);
            this.subCommands.put(command.getName(), command);
        }
        return this;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Field initializers run before any constructor body, so the constructors that take aliases
     * replace this list and only the name-only constructor keeps it.
     */
    private List<String> aliases = new ArrayList<>();

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    @Override
    public List<String> getCommandAliases() {
        return this.aliases;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Caches "" on first access, so callers never receive null.
     */
    public String getUsage() {
        if (this.usage == null) {
            this.usage = "";
            return "";
        }
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public VelocityCommandSender getSender() {
        return this.sender;
    }

    public String[] getArgs() {
        return this.args;
    }

    public PluginLoader<?> getPluginLoader() {
        return this.pluginLoader;
    }

    public void setPluginLoader(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getPermission() {
        return this.permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getExecute() {
        return execute;
    }

    public void setExecute(List<String> execute) {
        this.execute = execute;
    }

    public boolean isSubCommand() {
        return false;
    }

    /**
     * Synchronized with suggest because both rewrite the shared sender, args and player fields;
     * without the lock, two invocations could swap each other's arguments mid-run.
     */
    @Override
    public synchronized void execute(Invocation invocation) {
        final CommandSource source = invocation.source();
        this.sender = new VelocityCommandSender(source);
        this.args = invocation.arguments();
        this.player = null;

        VelocityLoader instance = EvvaLiaHolder.getInstance();
        // Falls back to the holder's loader if setPluginLoader cleared it, because the logging
        // below needs a loader.
        this.pluginLoader = this.pluginLoader == null ? EvvaLiaHolder.getInstance().getVelocityPluginLoader() : this.pluginLoader;

        // Non-player sources stop here with a warning unless console is true.
        if (console || !sender.isPlayer()) {
            if (!console && !sender.isPlayer()) {
                pluginLoader.getLoggingProvider().warning("Apenas jogadores podem usar este comando. (" + id + ")");
                return;
            }

        }

        final PluginConfig<?> messages = instance.getMessages();

        if (sender.isPlayer()) {
            player = (Player) this.sender.getPlayer().getRealPlayer();
            CacheUser cacheUser = EvvaLiaHolder.getCacheManager().getCache(player);

            // A player without a cache entry is dropped silently, with no message.
            if (cacheUser == null) {
                return;
            }

            // Permissions shorter than three characters are treated as none; for example "ab" is
            // never checked, while "a.b" is.
            if (getPermission() != null && !getPermission().isEmpty() && getPermission().length() >= 3 && !player.hasPermission(getPermission())) {
                this.sender.sendMessage(messages.getString("command-no-permission"));

                return;
            }

            // A true result from the cooldown check ends the call without running the command.
            if (cacheUser.getCooldowns().check(this)) {
                return;
            }
        }

        try {
            boolean subCommand = this.isSubCommand();

            // Only top-level commands log the debug line, so a subcommand run from its parent does
            // not log a second time.
            if (!subCommand) {
                this.pluginLoader.getLoggingProvider().debug("Executando comando \"" + id + "\" para " + sender.getName());
            }
            this.onExecute(sender, this.id, this.args);
        } catch (Exception exception) {
            this.sender.sendMessage(messages.getString("command-execute-failed"));
            exception.printStackTrace();
            this.pluginLoader.getLoggingProvider().severe("(/" + this.id.toLowerCase() + "): There was an error executing the command: " + exception);
        }
    }

    public void cmdPreset(String command) {
        // Strips a namespace prefix, for example an id of "plugin:kit" gives the label "kit". Then
        // %info%, %label% and %usage% are filled in.
        final String finalLabel = this.id.contains(":") ? this.id.split(":")[1] : this.id;
        String result = "§c" + PluginLoader.getCore().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%", finalLabel);
        String usage = this.getUsage();
        if (usage == null) {
            usage = "";
        }
        this.sender.sendMessage(result.replace("%usage%", usage));
    }

    /**
     * Throws NumberFormatException on non-integers; check with isNumeric first.
     */
    public Integer getInteger(String string) {
        return Integer.valueOf(string);
    }

    /**
     * "12" and "-3" give true; "1.5", "" and values outside the int range give false.
     */
    public boolean isNumeric(String string) {
        try {
            Integer.parseInt(string);

            return true;
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    /**
     * Joins args from index starting with single spaces, for example ["a","b","c"] with starting 1
     * gives "b c"; a start at or past the end gives "".
     */
    public String getArgs(String[] args, int starting) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = starting; i < args.length; i++) {
            stringBuilder.append(args[i]).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Returns true when the string holds only ASCII letters and digits. "" returns true.
     */
    public boolean isValidString(String string) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(string);
        return match.matches();
    }

    /**
     * Console senders get a fresh CacheUser with a null player rather than null.
     */
    public CacheUser getCacheUser() {
        if (this.sender != null && this.sender.isPlayer()) {
            Player p = (Player) sender.getPlayer().getRealPlayer();
            return EvvaLiaHolder.getCacheManager().getCache(p);
        }
        return new CacheUser(null);
    }

    /**
     * Returns an empty list when the sender lacks the permission, and also when tabComplete
     * returns null or an empty list.
     */
    @Override
    public synchronized List<String> suggest(Invocation invocation) {
        final CommandSource source = invocation.source();
        this.sender = new VelocityCommandSender(source);
        this.args = invocation.arguments();
        this.player = this.sender.isPlayer() ? (Player) this.sender.getPlayer().getRealPlayer() : null;

        if (!sender.hasPermission(this.permission)) {
            return new ArrayList<>();
        }

        List<String> customSuggestions = this.tabComplete();
        if (customSuggestions != null && !customSuggestions.isEmpty()) {
            return customSuggestions;
        }

        return new ArrayList<>();
    }

    private void sendPluginMessage(String channel, String subChannel, String... strings) {
        this.pluginLoader.sendPluginMessage(null, channel, subChannel, strings);
    }

    public abstract boolean onExecute(VelocityCommandSender sender, String id, String[] args);

    /**
     * Bridge for the shared interface; a sender of any other type fails with ClassCastException.
     */
    @Override
    public boolean onExecute(Object sender, String id, String[] args) {
        return onExecute((VelocityCommandSender) sender, id, args);
    }

    /**
     * The default offers no suggestions; subclasses override this to supply them.
     */
    @Override
    public List<String> tabComplete() {
        return new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;
    }
}
