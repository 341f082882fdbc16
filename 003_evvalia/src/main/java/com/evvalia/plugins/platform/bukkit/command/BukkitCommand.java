/*
 * Base for Bukkit commands: a subclass supplies onExecute and its tab suggestions, while execute
 * runs the shared checks first. Each call to execute or tabComplete stores the sender, player,
 * label and args in public fields, which onExecute, cmdPreset and getCacheUser then read, so those
 * helpers need a prior call. Sub-commands live in a Caffeine cache keyed by name and get a
 * back-reference to this command when added. Messages come from EvvaLiaHolder's message config,
 * and logging goes through the plugin loader's logging provider.
 */
package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.commons.interfaces.CommandInterface;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("all")
public abstract class BukkitCommand extends Command implements CommandExecutor, CommandInterface<BukkitSender>, org.bukkit.command.TabCompleter {
    
    /**
     * These fields hold the latest execute or tabComplete call's values and are overwritten by
     * every call.
     */
    public String label;
    public Player player;
    public BukkitSender sender;
    public String[] args;
    
    /**
     * When false, execute rejects any sender that is not a player; set it to true to allow the
     * console.
     */
    public boolean console;
    
    private String id;
    /**
     * Each constructor fills this from EvvaLiaHolder's Bukkit plugin loader, and setPluginLoader
     * can replace it.
     */
    private PluginLoader<?> pluginLoader;
    
    private List<String> execute;
    
    /**
     * Keyed by sub-command name, so adding two with the same name keeps only the last one.
     */
    private Cache<String, BukkitSubCommand> subCommands = Caffeine.newBuilder().build();
    
    /**
     * The name doubles as the id; each constructor also takes its plugin loader from
     * EvvaLiaHolder.
     */
    public BukkitCommand(String name) {
        super(name);
        this.id = name;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    public BukkitCommand(String name, List<String> aliases) {
        super(name, "", "", aliases);
        this.id = name;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    public BukkitCommand(String name, String... aliases) {
        super(name, "", "", Arrays.asList(aliases));
        this.id = name;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    /**
     * These variants let the id differ from the Bukkit command name.
     */
    public BukkitCommand(String id, String name) {
        super(name);
        this.id = id;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    public BukkitCommand(String id, String name, String permission, List<String> aliases) {
        super(name, "", "", aliases);
        this.id = id;
        setPermission(permission);
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    public BukkitCommand(String id, String name, List<String> aliases) {
        super(name, "", "", aliases);
        this.id = id;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    public BukkitCommand(String id, String name, String... aliases) {
        super(name, "", "", Arrays.asList(aliases));
        this.id = id;
        if (pluginLoader == null)
            pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }
    
    /**
     * Scans every sub-command for one whose label matches ignoring case, or whose aliases contain
     * the lowercased label, and returns the first hit or null; aliases must be stored lowercase to
     * match.
     */
    public BukkitSubCommand getSubCommand(String label) {
        return subCommands.asMap().values().stream().filter(
                sub -> sub.getLabel().equalsIgnoreCase(label) || sub.getAliases().contains(label.toLowerCase())).findFirst().orElse(null);
    }
    
    public Cache<String, BukkitSubCommand> getSubCommands() {
        return subCommands;
    }
    
    /**
     * Links each sub-command back to this command before storing it, and returns this for
     * chaining.
     */
    public BukkitCommand setSubCommands(BukkitSubCommand... commands) {
        for (BukkitSubCommand command : commands) {
            command.setCommand(this);
            subCommands.put(command.getName(), command);
        }
        return this;
    }
    
    public String getId() {
        return id;
    }
    
    public BukkitSender getSender() {
        return sender;
    }
    
    public String[] getArgs() {
        return args;
    }
    
    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }
    
    public void setPluginLoader(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
    }
    
    public List<String> getExecute() {
        return execute;
    }
    
    public void setExecute(List<String> execute) {
        this.execute = execute;
    }
    
    /**
     * Returns false without running onExecute when a non-player is refused, the player has no
     * cache entry, lacks the permission or is stopped by the cooldown check; returns true after a
     * caught failure.
     */
    public boolean execute(@NotNull CommandSender commandSender, @NotNull String label, @NotNull String[] args) {
        this.label = label;
        this.args = args;
        
        BukkitLoader instance = EvvaLiaHolder.getInstance();
        sender = new BukkitSender(commandSender);
        // Cleared so that a console run never sees the player from an earlier call.
        player = null;
        if (!console && !sender.isPlayer()) {
            pluginLoader.getLoggingProvider().warning("Apenas jogadores podem usar teste comando. (" + getName() + ")");
            return false;
        }
        
        @SuppressWarnings("ConstantConditions")
		PluginConfig<?> messages = instance.getMessages();
        
        if (sender.isPlayer()) {
            player = sender.getPlayer();
            
            // A player missing from the cache manager is refused silently, with no message.
            CacheUser cacheUser = EvvaLiaHolder.getCacheManager().getCache(player);
            if (cacheUser == null)
                return false;
            
            // Permissions shorter than three characters are skipped, so "ab" lets every player
            // through.
            if (this.getPermission() != null && !this.getPermission().isEmpty()
                    && this.getPermission().length() >= 3 && !player.hasPermission(this.getPermission())) {
                commandSender.sendMessage(messages.getString("command-no-permission"));
                return false;
                
            }
            
            // A true result from the cooldown check stops the command with no further message
            // here.
            if (cacheUser.getCooldowns().check(this))
                return false;
        }
        
        try {
            // Only top-level commands log the debug line, because sub-commands return true from
            // isSubCommand.
            if (!isSubCommand())
                instance.getLoggingProvider().debug("Executando comando \"" + this.getName() + "\" para " + sender.getName());
            
            return this.onExecute(sender, label, args);
        } catch (Exception e) {
            commandSender.sendMessage(messages.getString("command-execute-failed"));
            e.printStackTrace();
            pluginLoader.getLoggingProvider().severe("(/" + this.getName().toLowerCase() + "): There was an error executing the command: " + e);
        }
        
        return true;
    }
    
    /**
     * Builds the preset error message, filling %info% with the given text, %label% with the label
     * and %usage% with getUsage or an empty string.
     */
    public void cmdPreset(String command) {
        // Drops a namespace prefix: "plugin:warp" becomes "warp", while "warp" is kept as it is.
        String finalLabel = label.contains(":") ? label.split(":")[1] : label;
        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset").replace("%info%",
                command).replace("%label%", finalLabel);
        String usage = getUsage();
        if (usage == null)
            usage = "";
        sender.sendMessage(result.replace("%usage%", usage));
    }
    
    public boolean isSubCommand() {
        return false;
    }
    
    /*** Begin of utils ***/
    public Integer getInteger(String value) {
        // Throws NumberFormatException for text that is not a valid int.
        return Integer.valueOf(value);
    }
    
    /**
     * Also returns false for values outside the int range, such as "3000000000".
     */
    public boolean isNumeric(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /**
     * Joins args from starting with spaces, e.g. ["a","b","c"], 1 gives "b c". Gives "" when
     * starting is at or past the end.
     */
    public String getArgs(String[] args, int starting) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = starting; i < args.length; i++)
            stringBuilder.append(args[i] + " ");
        return stringBuilder.substring(0, Math.max(0, stringBuilder.toString().length() - 1));
    }
    
    /**
     * Returns true when the value holds only ASCII letters and digits; an empty string returns
     * true.
     */
    public boolean isValidString(String value) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(value);
        return match.matches();
    }
    
    public CacheUser getCacheUser() {
        // Reads the sender set by the latest execute or tabComplete call and returns null when
        // that sender has no player.
        Player player = sender.getPlayer();
        if (player == null)
            return null;
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }
    /*** End of utils ***/
    
    
    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender commandSender, @NotNull String label, @NotNull String[] args) {
        // Any exception here yields an empty list instead of reaching Bukkit.
        try {
            List<String> completions = null;
            this.sender = new BukkitSender(commandSender);
            this.player = sender.isPlayer() ? sender.getPlayer() : null;
            
            this.args = args;
            this.label = label;
            
            // Errors from a TabCompleter implementation are printed and ignored, which leaves
            // completions null.
            if (this instanceof com.evvalia.plugins.platform.bukkit.command.TabCompleter) {
                try {
                    completions = ((com.evvalia.plugins.platform.bukkit.command.TabCompleter) this).complete(commandSender, label, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            
            // A non-empty list from tabComplete() overrides the TabCompleter result; each entry's
            // & codes become section-sign codes and are then stripped, so "&aHome" becomes "Home".
            if (tabComplete() != null && tabComplete().size() >= 1) {
                completions = new ArrayList<>();
                for (String line : tabComplete())
                    completions.add(ChatColor.stripColor(line.replace("&", "§")));
            }
            
            // With nothing to offer, this falls back to Command's default completion.
            if (completions == null || completions.isEmpty())
                return super.tabComplete(commandSender, label, args);
            
            return completions;
        } catch (final Exception e) {
            return new ArrayList<>();
        }
    }
    
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label,
                             @NotNull String[] args) {
        // Matches the command name case-sensitively and returns false for any other command.
        if (command.getName().equals(this.getName()))
            return this.execute(sender, label, args);
        return false;
    }
    
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull org.bukkit.command.Command command, @NotNull String label,
                                      @NotNull String[] args) {
        // Unlike onCommand, the name match here ignores case; any other command gets null.
        if (command.getName().equalsIgnoreCase(this.getName()))
            return this.tabComplete(sender, label, args);
        
        return null;
    }
    
}
