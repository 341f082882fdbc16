/*
 * Base class for proxy commands. BungeeCord calls execute or onTabComplete, which store the
 * sender, arguments and player in public fields and then pass control to the subclass's onExecute
 * or tabComplete. Those fields are shared instance state, so both entry points are synchronized,
 * and aliases made by createAlias copy them into the real command under that command's lock.
 * Before onExecute runs, a player sender must have a cache entry, hold the permission and pass the
 * cooldown check. Non-player senders are refused unless console is set. Subcommands live in a
 * cache keyed by name and are found by name or alias; the remaining methods help with parsing
 * arguments and replying with usage.
 */
package com.evvalia.plugins.platform.bungee.command;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.commons.interfaces.CommandInterface;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BungeeCommand extends Command implements PluginCommand, CommandInterface<BungeeSender>, TabExecutor {


    /**
     * Identifier returned by getId, which is separate from the Bungee command name; the
     * one-argument constructor uses the name for both.
     */
    @Nonnull
    private final String id;
    /**
     * Per-call state written by execute and onTabComplete and read by subclasses; it holds the
     * values of the most recent call and is overwritten by the next one.
     */
    public BungeeSender sender;
    public String[] args;
    /**
     * When false, execute refuses any sender that is not a player; it starts false, so console use
     * must be turned on by a subclass or copied by createAlias.
     */
    public boolean console;
    public ProxiedPlayer player;
    
    private PluginLoader<?> pluginLoader;

    private List<String> execute;

    private String description;
    private String usage;


    /**
     * Subcommands keyed by their name; getSubCommand scans the values rather than using the key,
     * so that alias lookups also work.
     */
    private Cache<String, BungeeSubCommand> subCommands = Caffeine.newBuilder().build();
    private String permission;
    private List<String> aliases;

    
    /**
     * Leaves permission and aliases null, so getCommandAliases returns null and execute skips the
     * permission check.
     */
    public BungeeCommand(String name) {
        super(name);
        this.id = name;
        // Defaults to the core plugin's loader; setPluginLoader can replace it afterwards.
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, String permission) {
        super(name, permission);
        this.id = id;
        this.permission = permission;
        this.aliases = new ArrayList<>();
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, String permission, List<String> aliases) {
        super(name, permission, aliases.toArray(new String[0]));
        this.id = id;
        this.permission = permission;
        this.aliases = aliases;
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    /**
     * Arrays.asList gives a fixed-size list, so the stored aliases cannot be added to; replace
     * them through setAliases instead.
     */
    public BungeeCommand(String id, String name, String permission, String... aliases) {
        super(name, permission, aliases);
        this.id = id;
        this.permission = permission;
        this.aliases = Arrays.asList(aliases);
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, List<String> aliases) {
        super(name, null, aliases.toArray(new String[0]));
        this.id = id;
        this.aliases = aliases;
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, String... aliases) {
        super(name, null, aliases);
        this.id = id;
        this.aliases = Arrays.asList(aliases);
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    /**
     * Returns the first subcommand whose name equals label ignoring case, or whose alias array
     * contains the lowercased label, so aliases match only if they are stored in lower case.
     * Example: label "G" becomes "g", which matches aliases {"g"} but not {"G"}. Returns null when
     * nothing matches.
     */
    public BungeeSubCommand getSubCommand(String label) {
        return this.subCommands.asMap().values().stream()
                .filter(sub -> sub.getName().equalsIgnoreCase(label) || Arrays
                        .asList(sub.getAliases()).contains(label.toLowerCase()))
                .findFirst().orElse(null);
    }

    public Cache<String, BungeeSubCommand> getSubCommands() {
        return this.subCommands;
    }

    /**
     * Links each subcommand back to this command and stores it under its name, so a later
     * subcommand with the same name replaces the earlier one. Returns this for chaining.
     */
    public BungeeCommand setSubCommands(BungeeSubCommand... commands) {
        for (BungeeSubCommand command : commands) {
            command.setCommand(this);
            this.subCommands.put(command.getName(), command);
        }
        return this;
    }

    @Override @NotNull public String getId() {
        return id;
    }

    @Override
    public List<String> getCommandAliases() {
        return this.aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    /**
     * Never returns null: a missing usage is replaced by the empty string and kept.
     */
    public String getUsage() {
        if(this.usage == null) {
            this.usage = "";
            return "";
        }
        return this.usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }



    public BungeeSender getSender() {
        return this.sender;
    }

    public String[] getArgs() {
        return this.args;
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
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
        return this.execute;
    }

    public void setExecute(List<String> execute) {
        this.execute = execute;
    }

    /**
     * execute writes its debug line only when this is false.
     */
    public boolean isSubCommand() {
        return false;
    }

    /**
     * The order matters. Per-call state is set first so the checks and onExecute can see it.
     * player is cleared so a previous caller's player does not carry into a console call. The
     * checks run before onExecute, so a refused call never reaches it.
     */
    public synchronized void execute(CommandSender commandSender, String[] args) {
        BungeeLoader instance = EvvaLiaHolder.getInstance();
        this.sender = new BungeeSender(commandSender);
        this.args = args;
        this.player = null;
        // A refused non-player only causes a log warning; the sender gets no message.
        if (!this.console && !this.sender.isPlayer()) {
            this.pluginLoader.getLoggingProvider().warning( "Apenas jogadores podem usar teste comando. (" + getName() + ")");
            return;
        }
        PluginConfig<?> messages = instance.getMessages();
        if (this.sender.isPlayer()) {
            this.player = this.sender.getPlayer();
            CacheUser cacheUser = EvvaLiaHolder.getCacheManager().getCache(this.player);
            // A player without a cache entry gets no reply at all.
            if (cacheUser == null) return;
            // Permissions shorter than three characters are not enforced: for example "ab" lets
            // every player through, while "a.b" is checked.
            if (getPermission() != null && !getPermission().isEmpty() && getPermission().length() >= 3)
                if (!this.player.hasPermission(getPermission())) {
                    this.sender.sendMessage(messages.getString("command-no-permission"));
                    return;
                }
            // A true result from the cooldown check ends the call; console senders skip both the
            // permission and the cooldown checks.
            if (cacheUser.getCooldowns().check(this)) return;
        }
        // Any exception from onExecute is caught here. The sender gets the failure message, and
        // the stack trace and a severe log line are written, so the exception does not reach the
        // proxy.
        try {
            if (!isSubCommand()) instance.getLoggingProvider().debug("Executando comando \"" + getName() + "\" para " + this.sender.getName());
            onExecute(this.sender, getName(), args);
        } catch (Exception exception) {
            this.sender.sendMessage(messages.getString("command-execute-failed"));
            exception.printStackTrace();
            this.pluginLoader.getLoggingProvider().severe(
                    "(/" + getName().toLowerCase() + "): There was an error executing the command: " + exception );
        }
    }

    public void cmdPreset(String command) {
        // Strips a namespace prefix: "core:warp" gives "warp", and because only the part after the
        // first colon is kept, "a:b:c" gives "b".
        String finalLabel = getName().contains(":") ? getName().split(":")[1] : getName();
        // Fills %info% and %label% in the preset message, then %usage% below, and puts a
        // formatting code in front.
        String result = "\u00a7c" + PluginLoader.getCore().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%", finalLabel);
        String usage = getUsage();
        if(usage == null) usage = "";
        this.sender.sendMessage(result.replace("%usage%", usage));
    }

    /**
     * Throws NumberFormatException for non-numeric text, so check it with isNumeric first.
     */
    public Integer getInteger(String string) {
        return Integer.valueOf(string);
    }

    /**
     * True only for text that Integer.parseInt accepts: "-5" passes, but "3000000000" (beyond the
     * int range) and "1.5" fail.
     */
    public boolean isNumeric(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Joins args from index starting with single spaces: args {"a","b","c"} with starting 1 gives
     * "b c", and a starting index at or past the end gives "".
     */
    public String getArgs(String[] args, int starting) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = starting; i < args.length; i++) stringBuilder.append(args[i]).append(" ");
        return stringBuilder.toString().trim();
    }

    /**
     * Accepts ASCII letters and digits only; the * also lets the empty string pass.
     */
    public boolean isValidString(String string) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(string);
        return match.matches();
    }

    /**
     * For senders that are not players, returns a new CacheUser built with null instead of
     * returning null.
     */
    public CacheUser getCacheUser() {
        if (sender != null && sender.isPlayer()) {
            ProxiedPlayer player = sender.getPlayer();
            return EvvaLiaHolder.getCacheManager().getCache(player);
        }
        return new CacheUser(null);
    }

    /**
     * Sets the same shared fields as execute. It then returns the subclass's tabComplete list when
     * that list is non-empty. Otherwise it returns player names: those on the caller's backend
     * server when player is set, or every proxy player when player is null.
     */
    @Override
    public synchronized Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        this.sender = new BungeeSender(sender);
        this.args = args;
        this.player = this.sender.getPlayer();
        // Senders lacking the command permission get no suggestions.
        if (!this.sender.hasPermission(permission)) return new ArrayList<>();

        List<String> players = new ArrayList<>();
        if (player != null) {
            Server server = player.getServer();
            // A player not yet on a backend server has no server, so no names are collected for
            // them.
            if (server != null) {
                server.getInfo().getPlayers().forEach(player -> players.add(player.getName()));
            }
        } else {
            ProxyServer.getInstance().getPlayers().forEach(player -> players.add(player.getName()));
        }

        List<String> customSuggestions = tabComplete();
        return (customSuggestions != null && !customSuggestions.isEmpty()) ? customSuggestions : players;
    }

    private void sendPluginMessage(@Nullable String channel, String subChannel, String... strings) {
        pluginLoader.sendPluginMessage(null, channel, subChannel, strings);
    }


    /**
     * Builds a separate command named alias with the same permission, console flag, description,
     * usage and execute list. Its inherited execute runs the checks first. It then copies sender,
     * args and player into the real command while holding the lock that the real command's
     * synchronized execute also uses, so the two calls never overwrite each other's state
     * mid-call.
     */
    public BungeeCommand createAlias(String alias) {
        BungeeCommand realCommand = this;

        return new BungeeCommand(alias, alias, realCommand.getPermission()) {
            {
                console = realCommand.console;
                setDescription(realCommand.description);
                setUsage(realCommand.usage);
                setExecute(realCommand.execute);
            }

            @Override
            public boolean onExecute(Object sender, String label, String[] args) {
                synchronized (realCommand) {
                    realCommand.sender = this.sender;
                    realCommand.args = this.args;
                    realCommand.player = this.player;
                    return realCommand.onExecute(sender, label, args);
                }
            }

            @Override
            public List<String> tabComplete() {
                return realCommand.tabComplete();
            }
        };
    }
}
