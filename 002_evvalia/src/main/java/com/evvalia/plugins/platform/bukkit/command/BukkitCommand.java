package com.evvalia.plugins.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.commons.interfaces.CommandInterface;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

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
import org.jetbrains.annotations.Nullable;

/**
 * Works both as a registered Bukkit Command (execute) and as a plugin.yml executor (onCommand),
 * and both routes end in execute. Per-call state lives in public fields, so an instance only holds
 * data from its latest call.
 */
public abstract class BukkitCommand extends Command implements PluginCommand, CommandExecutor, CommandInterface<BukkitSender>, org.bukkit.command.TabCompleter{

    public String label;
    public Player player;
    public BukkitSender sender;
    public String[] args;
    public boolean console;
    private String id;
    private PluginLoader<?> pluginLoader;
    private List<String> execute;
    /**
     * Keyed by sub command name, so a second sub command with the same name replaces the first.
     */
    private Cache<String, BukkitSubCommand> subCommands = Caffeine.newBuilder().build();
    private String usage;

    /**
     * Creates a new Command.
     * This constructor will set the command id.
     * If this constructor is used, the command will not have aliases.
     *
     * @param name the label
     */
    public BukkitCommand(String name){
        super(name);
        this.id = name;
        // pluginLoader is always null inside a constructor, so every constructor takes the
        // holder's loader until setPluginLoader replaces it.
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     * This constructor will set the command id.
     * If this constructor is used, the command will have aliases that will be set on this instance.
     *
     * @param name    the label
     * @param aliases the aliases
     */
    public BukkitCommand(String name, List<String> aliases){
        // Description and usage start empty. Aliases come straight from the list.
        super(name, "", "", aliases);
        this.id = name;
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     * This constructor will set the command id.
     * If this constructor is used, the command will have aliases that will be set on this instance.
     *
     * @param name    the label
     * @param aliases the aliases
     */
    public BukkitCommand(String name, String... aliases){
        super(name, "", "", Arrays.asList(aliases));
        this.id = name;
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     *
     * @param id    the command id
     * @param label the label
     */
    public BukkitCommand(String id, String label){
        super(label);
        this.id = id;
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     *
     * @param id          the command id
     * @param label       the label
     * @param permission  the permission
     * @param aliasesList the aliases
     */
    public BukkitCommand(String id, String label, String permission, List<String> aliasesList){
        super(label, "", "", aliasesList);
        this.id = id;
        this.setPermission(permission);
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     *
     * @param id          the command id
     * @param label       the label
     * @param aliasesList the aliases
     */
    public BukkitCommand(String id, String label, List<String> aliasesList){
        super(label, "", "", aliasesList);
        this.id = id;
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }

    /**
     * Creates a new Command.
     *
     * @param id      the id
     * @param label   the label
     * @param aliases the aliases
     */
    public BukkitCommand(String id, String label, String... aliases){
        super(label, "", "", Arrays.asList(aliases));
        this.id = id;
        if(this.pluginLoader == null)
            this.pluginLoader = EvvaLiaHolder.getInstance().getBukkitPluginLoader();
    }


    /**
     * Get a sub command
     *
     * @param label the sub command label
     * @return BukkitSubCommand
     */
    public BukkitSubCommand getSubCommand(String label){
        // Name, id and label are compared ignoring case, while aliases are compared against the
        // lowercased label. The first match in cache order wins, and a null label throws.
        return subCommands.asMap().values().stream().filter(sub -> sub.getName().equalsIgnoreCase(label) ||
                sub.getId().equalsIgnoreCase(label) || sub.getLabel().equalsIgnoreCase(label) ||
                sub.getAliases().contains(label.toLowerCase())).findFirst().orElse(null);
    }

    /**
     * Get the sub commands of this command.
     *
     * @return cache of sub commands
     */
    public Cache<String, BukkitSubCommand> getSubCommands(){
        return subCommands;
    }

    /**
     * Set the sub commands of this command
     *
     * @param commands the sub commands
     * @return this command
     */
    public BukkitCommand setSubCommands(BukkitSubCommand... commands){
        for(BukkitSubCommand command : commands){
            // Links each child to this command before storing it, so the child's cmdPreset can
            // read the parent label.
            command.setCommand(this);
            this.subCommands.put(command.getName(), command);
        }
        return this;
    }

    /**
     * Get the id of the command
     *
     * @return the command id
     */
    @Override
    public String getId(){
        return id;
    }

    /**
     * Get the aliases of the command
     *
     * @return the aliases
     */
    @Override
    public List<String> getCommandAliases(){
        return getAliases();
    }

    /**
     * Set the usage of the command
     *
     * @param usage the usage
     * @return this command
     */
    @Override
    public @NotNull BukkitCommand setUsage(String usage){
        this.usage = usage;
        return this;
    }

    /**
     * Get the usage of the command
     *
     * @return the usage
     */
    @Override
    public @NotNull String getUsage(){
        // Never returns null. An unset usage is stored as empty.
        if(usage == null){
            usage = "";
            return "";
        }
        return usage;
    }

    /**
     * Get the command sender
     *
     * @return the command sender
     */
    public BukkitSender getSender(){
        return sender;
    }

    /**
     * Get the command args
     *
     * @return the command args
     */
    public String[] getArgs(){
        return args;
    }

    /**
     * Get the plugin loader
     *
     * @return the plugin loader
     */
    public PluginLoader<?> getPluginLoader(){
        return pluginLoader;
    }

    /**
     * Set the plugin loader for this command
     *
     * @param pluginLoader the plugin loader
     */
    public void setPluginLoader(PluginLoader<?> pluginLoader){
        this.pluginLoader = pluginLoader;
    }

    /**
     * Get the execute list
     *
     * @return the execute list
     */
    public List<String> getExecute(){
        return execute;
    }

    /**
     * Set the execute list
     *
     * @param execute the execute list
     */
    public void setExecute(List<String> execute){
        this.execute = execute;
    }

    /**
     * Execute the command
     *
     * @param commandSender the command sender
     * @param label         the command label
     * @param args          the command args
     * @return the command result
     */
    @Override
    public boolean execute(@NotNull CommandSender commandSender, @NotNull String label, @NotNull String[] args){
        this.label = label;
        this.args = args;
        BukkitLoader instance = EvvaLiaHolder.getInstance();

        this.sender = new BukkitSender(commandSender);
        this.player = null;
        // console stays false unless a subclass sets it, so by default only players get past here.
        // Other senders only cause a logged warning.
        if(!console && !sender.isPlayer()){
            pluginLoader.getLoggingProvider().warning("Apenas jogadores podem usar teste comando. (" + getName() + ")");
            return false;
        }

        PluginConfig<?> messages = instance.getMessages();

        if(sender.isPlayer()){
            this.player = sender.getPlayer();
            // A player without a cache gets one reload attempt. If that also fails, the player is
            // kicked and the command stops.
            CacheUser cacheUser = EvvaLiaHolder.getCacheManager().getCache(this.player);
            if(cacheUser == null){
                getPluginLoader().getLoggingProvider().error("Cache de \"" + this.player.getName() + "\" invalido. Tentando carregar...");
                cacheUser = EvvaLiaHolder.getCacheManager().loadCache(this.player);
                if(cacheUser == null){
                    this.player.kickPlayer("§cLeaf: Não foi possível processar seu cache. Entre novamentee.");
                    return false;
                }
            }
            if(cacheUser == null){
                getPluginLoader().getLoggingProvider().error("Cache de \"" + this.player.getName() + "\" invalido, cancelando o uso do comando... (" + id + ")");
                return false;
            }

            if(getPermission() != null && !getPermission().isEmpty()){
                // A permission shorter than three characters is treated as no permission.
                if(getPermission().length() >= 3){
                    if(!this.player.hasPermission(getPermission())){
                        commandSender.sendMessage(messages.getString("command-no-permission"));
                        return false;
                    }
                }
            }

            // A true result from the cooldown check stops the command here without a message from
            // this method.
            if(cacheUser.getCooldowns().check(this))
                return false;
        }

        try{
            if(!this.isSubCommand()){
                instance.getLoggingProvider().debug("Executando comando \"" + this.getName() + "\" para " + this.sender.getName());
            }
            // Only players pass the cache, permission and cooldown steps above. Console senders
            // reach onExecute directly.
            return onExecute(this.sender, label, args);
        }catch(Exception exception){
            commandSender.sendMessage(messages.getString("command-execute-failed"));
            exception.printStackTrace();
            pluginLoader.getLoggingProvider().severe("(/" + getName().toLowerCase() + "): There was an error executing the command: " + exception);
            return true;
        }
    }


    /**
     * Send a message to the sender with the label and usage of the command
     *
     * @param command the info text
     */
    public void cmdPreset(String command){
        // A namespaced label such as "leaf:warp" is shown as "warp".
        String label = this.label.contains(":") ? this.label.split(":")[1] : this.label;
        // The template is filled with %info% and %label% first, then %usage% last, using "" when
        // usage is unset.
        String result = "§c" + EvvaLiaHolder.getInstance().getMessages().getString("command-execute-preset").replace("%info%", command).replace("%label%", label);
        String usage = getUsage();
        if(usage == null)
            usage = "";
        sender.sendMessage(result.replace("%usage%", usage));
    }

    public boolean isSubCommand(){
        return false;
    }

    /**
     * Throws NumberFormatException for non-numeric text, so check with isNumeric first.
     */
    public Integer getInteger(String string){
        return Integer.valueOf(string);
    }

    /**
     * Only values in int range count. "3000000000" and "1.5" both give false.
     */
    public boolean isNumeric(String string){
        try{
            Integer.parseInt(string);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Joins args from starting with single spaces. ["give","a","b"] from 1 gives "a b".
     */
    public String getArgs(String[] args, int starting){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = starting; i < args.length; i++)
            stringBuilder.append(args[i] + " ");
        return stringBuilder.substring(0, Math.max(0, stringBuilder.toString().length() - 1));
    }

    public boolean isValidString(String string){
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher match = pattern.matcher(string);
        return match.matches();
    }

    public CacheUser getCacheUser(){
        Player player = sender.getPlayer();
        if(player == null)
            return null;
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args){
        // Uses an exact, case-sensitive name match, while onTabComplete compares ignoring case.
        if(command.getName().equals(this.getName())){
            return execute(sender, label, args);
        }
        return false;
    }

    @Override
    public @NotNull List<String> tabComplete(CommandSender commandSender, String label, String[] args){
        try{
            List<String> completions = null;
            // Tab completion overwrites the same per-call fields that execute uses.
            this.sender = new BukkitSender(commandSender);
            this.player = sender.isPlayer() ? sender.getPlayer() : null;
            this.args = args;
            this.label = label;
            if(this instanceof TabCompleter){
                try{
                    // Errors from a custom completer are printed, and completion falls through to
                    // the static list or Bukkit's default.
                    completions = ((TabCompleter) this).complete(commandSender, label, args);
                }catch(Throwable exception){
                    exception.printStackTrace();
                }
            }

            // A non-empty static list replaces whatever the completer returned. "&" codes are
            // converted and colours stripped, so suggestions are plain text.
            if(this.tabComplete() != null && this.tabComplete().size() >= 1){
                completions = new ArrayList<>();
                for(String line : this.tabComplete())
                    completions.add(ChatColor.stripColor(line.replace("&", "§")));
            }

            // An empty result falls back to Bukkit's default completion of online player names.
            if(completions != null && !completions.isEmpty())
                return completions;
            else
                return super.tabComplete(commandSender, label, args);
        }catch(Exception e){
            // Any failure yields no suggestions instead of an error to the client.
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args){
        if(command.getName().equalsIgnoreCase(this.getName())){
            return tabComplete(sender, label, args);
        }
        // null lets Bukkit apply its own default completion.
        return null;
    }

    private void sendPluginMessage(Player player, @Nullable String channel, String subChannel, String... strings){
        pluginLoader.sendPluginMessage(UniversalPlayer.of(player), channel, subChannel, strings);
    }

}
