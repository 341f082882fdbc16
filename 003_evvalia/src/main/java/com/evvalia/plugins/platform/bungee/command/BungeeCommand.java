/*
 * Base class for proxy commands. Each execute call wraps the raw sender, writes sender, args and
 * player into shared public fields, then checks the console flag, the cache entry, permission and
 * cooldown before handing off to the subclass's onExecute. Exceptions from onExecute are caught,
 * reported to the sender and logged. Subcommands sit in a cache keyed by name and are looked up by
 * name or alias. execute and onTabComplete are synchronized because both overwrite the shared
 * per-call fields, and helpers such as cmdPreset read sender, so they only work after one of those
 * calls.
 */
package com.evvalia.plugins.platform.bungee.command;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;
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

public abstract class BungeeCommand extends Command implements CommandInterface<BungeeSender>, TabExecutor {

    @Nonnull
    private final String id;
    /**
     * Per-call state that each execute or onTabComplete overwrites. console starts false, so
     * non-player senders are refused unless a subclass sets it to true.
     */
    public BungeeSender sender;
    public String[] args;
    public boolean console;

    public ProxiedPlayer player;
    private PluginLoader<?> pluginLoader;
    private List<String> execute;
    private String description;
    private String usage;
    /**
     * Caffeine cache built with no size or expiry settings, keyed by each subcommand's primary
     * name; registering a second subcommand under the same name replaces the first.
     */
    private Cache<String, BungeeSubCommand> subCommands = Caffeine.newBuilder().build();
    private String permission;

    public BungeeCommand(String name) {
        super(name);
        this.id = name;

        // The loader is read from the holder singleton during construction, so the holder must
        // already be set up before any command is created; every constructor repeats this step.
        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    /**
     * The alias list is turned into an array for the proxy Command, so it must not be null.
     */
    public BungeeCommand(String id, String name, String permission, List<String> list) {
        super(name, permission, list.toArray(new String[0]));

        this.id = id;
        this.permission = permission;

        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, String permission, String... aliases) {
        super(name, permission, aliases);

        this.id = id;
        this.permission = permission;

        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    /**
     * No permission reaches the proxy Command, and the permission field stays null, so execute
     * skips its permission check unless setPermission is called later.
     */
    public BungeeCommand(String id, String name, List<String> list) {
        super(name, null, list.toArray(new String[0]));

        this.id = id;

        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    public BungeeCommand(String id, String name, String... aliases) {
        super(name, null, aliases);
        this.id = id;

        if (pluginLoader == null) pluginLoader = EvvaLiaHolder.getInstance().getBungeePluginLoader();
    }

    /**
     * Scans every registered subcommand in turn and returns the first match, or null if none
     * matches. The name is compared ignoring case, but aliases must equal the lowercased label
     * exactly: label "Ajuda" matches alias "ajuda" but not "Ajuda".
     */
    public BungeeSubCommand getSubCommand(String label) {
        return subCommands.asMap().values().stream().filter(sub -> sub.getName().equalsIgnoreCase(label) ||
                Arrays.asList(sub.getAliases()).contains(label.toLowerCase())).findFirst().orElse(null);
    }

    public Cache<String, BungeeSubCommand> getSubCommands() {
        return subCommands;
    }

    /**
     * Sets the back-reference before storing each subcommand so that its cmdPreset can reach the
     * parent's name; returns this so calls can be chained.
     */
    public BungeeCommand setSubCommands(BungeeSubCommand... commands) {
        for (BungeeSubCommand command : commands) {
            command.setCommand(this);
            subCommands.put(command.getName(), command);
        }

        return this;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /**
     * @return uso
     * @see #getDescription()
     */
    public String getUsage() {
        return usage;
    }

    /**
     * @param usage uso
     * @see #setDescription(String)
     */
    public void setUsage(String usage) {
        this.usage = usage;
    }

    /**
     * @return CommandSender
     */
    public BungeeSender getSender() {
        return sender;
    }

    /**
     * @return argumentos
     */
    public String[] getArgs() {
        return args;
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }

    public void setPluginLoader(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPermission() {
        return permission;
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

    /**
     * BungeeSubCommand overrides this to return true, which keeps execute from writing its debug
     * line for subcommands.
     */
    public boolean isSubCommand() {
        return false;
    }

    public synchronized void execute(CommandSender commandSender, String[] args) {
        BungeeLoader instance = EvvaLiaHolder.getInstance();

        sender = new BungeeSender(commandSender);
        this.args = args;
        this.player = null;

        // A non-player sender on a command whose console flag is false only produces a log
        // warning; the sender itself gets no message.
        if (!console && !sender.isPlayer()) {
            pluginLoader.getLoggingProvider().warning("Apenas jogadores podem usar teste comando. (" + getName() + ")");
            return;
        }

        PluginConfig<?> messages = instance.getMessages();

        if (sender.isPlayer()) {
            player = sender.getPlayer();

            CacheUser cacheUser = EvvaLiaHolder.getCacheManager().getCache(player);
            // A player with no cache entry is dropped silently, before the permission and cooldown
            // checks.
            if (cacheUser == null) return;

            // The permission check runs only for players and only when the permission has at least
            // 3 characters, so a value like "ab" is ignored. It calls the player's own
            // hasPermission, so the wildcard and empty-string rules of BungeeSender do not apply
            // here.
            if (getPermission() != null && !getPermission().isEmpty() && getPermission().length() >= 3 && !player.hasPermission(getPermission())) {
                sender.sendMessage(messages.getString("command-no-permission"));
                return;
            }

            // The cooldown check comes only after permission has passed; when it reports true,
            // execution stops without a message from this method.
            if (cacheUser.getCooldowns().check(this)) return;
        }

        // Any exception from onExecute is caught here: the sender gets the failure message, and
        // the stack trace and a severe log line are written, so no exception reaches the proxy.
        try {
            if (!isSubCommand()) {
                instance.getLoggingProvider().debug("Executando comando \"" + getName() + "\" para " + sender.getName());
            }

            onExecute(sender, getName(), args);
        } catch (Exception exception) {
            sender.sendMessage(messages.getString("command-execute-failed"));
            exception.printStackTrace();
            pluginLoader.getLoggingProvider().severe("(/" + getName().toLowerCase() + "): There was an error executing the command: " + exception);
        }
    }

    /**
     * Builds the usage message from the command-execute-preset template, adding the legacy red
     * colour prefix. The label keeps only the segment after the first colon: "evvalia:warp"
     * becomes "warp" and "a:b:c" becomes "b". %usage% becomes the usage text, or an empty string
     * if usage is unset. The message goes to the stored sender, so this must follow execute.
     */
    public void cmdPreset(String command) {
        String finalLabel = getName().contains(":") ? getName().split(":")[1] : getName();
        String result = "§c" + PluginLoader.getCore().getMessages().getString("command-execute-preset")
                .replace("%info%", command)
                .replace("%label%", finalLabel);

        String usage = getUsage();
        if (usage == null) usage = "";

        sender.sendMessage(result.replace("%usage%", usage));
    }


    /**
     * Throws NumberFormatException for text that is not an int; check it with isNumeric first.
     */
    public Integer getInteger(String string) {
        return Integer.valueOf(string);
    }

    /**
     * Accepts an optional sign and only values in int range, so "-5" gives true, while
     * "3000000000" and "" give false.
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
     * Joins args from index starting onward with single spaces: {"a","b","c"} with starting 1
     * gives "b c". A start at or beyond the length gives "", and trim also strips spaces at the
     * outer ends of the arguments.
     */
    public String getArgs(String[] args, int starting) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = starting; i < args.length; i++) {
            stringBuilder.append(args[i]).append(" ");
        }

        return stringBuilder.toString().trim();
    }

    /**
     * The pattern is compiled on every call. Because of the *, an empty string matches: "" gives
     * true, "abc1" gives true, "ab_1" gives false.
     */
    public boolean isValidString(String string) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(string);

        return match.matches();
    }

    /**
     * Obter usuário do cache.
     *
     * @return CacheUser
     */
    public CacheUser getCacheUser() {
        // A player may still get null here if they have no cache entry. Non-players, or a sender
        // that was never set, get a new CacheUser with a null player instead of null.
        if (sender != null && sender.isPlayer()) {
            ProxiedPlayer player = sender.getPlayer();
            return EvvaLiaHolder.getCacheManager().getCache(player);
        }

        return new CacheUser(null);
    }


    /**
     * Permission goes through BungeeSender, so a null or empty permission, or holding "*", lets
     * the sender pass. Default suggestions are the players on the caller's backend server (none if
     * the player is not connected to one) or, for the console, every proxy player. A non-empty
     * list from tabComplete replaces them, and either list is returned as is, without filtering by
     * the typed argument.
     */
    public synchronized Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        this.sender = new BungeeSender(sender);
        this.args = args;
        this.player = this.sender.getPlayer();

        if (!this.sender.hasPermission(this.permission)) {
            return new ArrayList<>();
        }

        List<String> players = new ArrayList<>();

        if (player != null) {
            Server server = player.getServer();
            if (server != null) server.getInfo().getPlayers().forEach(player -> players.add(player.getName()));
        } else {
            ProxyServer.getInstance().getPlayers().forEach(player -> players.add(player.getName()));
        }

        List<String> customSuggestions = tabComplete();
        return customSuggestions == null || customSuggestions.isEmpty() ? players : customSuggestions;
    }
}
