package com.evvalia.core.utils.bukkit.logging;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.utils.bukkit.EncryptedPluginConfig;
import com.evvalia.core.utils.bukkit.command.BukkitPackageLoader;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Base for Bukkit plugin loaders: configuration files, commands, events and tasks. Tasks run on
 * the core plugin, the one Bukkit itself loaded.
 *
 * @param <T> The platform loader type.
 */
public abstract class BukkitPlugin<T> extends PluginLoader<T> {
    private final List<BukkitCommand> commands = new ArrayList<>();

    public BukkitPlugin(T plugin, LoaderBootstrap<T> bootstrap) {
        super(plugin, bootstrap);
    }

    public BukkitPlugin(T plugin, LoaderBootstrap<T> bootstrap, StreamReader streamReader, LoggingProvider loggingProvider) {
        super(plugin, bootstrap, streamReader, loggingProvider);
    }

    public List<BukkitCommand> getCommands() {
        return commands;
    }

    /**
     * Gets a command by its id, name or alias.
     */
    @Override
    public PluginCommand getCommand(String command) {
        for (BukkitCommand bukkitCommand : commands)
            if (bukkitCommand.getId().equalsIgnoreCase(command) || bukkitCommand.getName().equalsIgnoreCase(command)
                    || bukkitCommand.getCommandAliases().contains(command))
                return bukkitCommand;
        return null;
    }

    /**
     * The plugin Bukkit loaded, on which listeners, commands and tasks are registered.
     */
    public Plugin getPluginInstance() {
        return EvvaLiaHolder.getInstance();
    }

    @Override
    public IPluginUpdater getUpdater() {
        return null;
    }

    @Override
    public void onReload() {
        clearLoadedConfigs();
        getLoadedFiles().forEach(this::getConfig);
        getLoaderBootstrap().reload();
    }

    private String toConfigFileName(String file) {
        return file.endsWith(".yml") ? file : file + ".yml";
    }

    /**
     * Gets a configuration file by name, copying it from the plugin's resources the first time.
     */
    @Override
    public PluginConfig<?> getConfig(String file) {
        file = toConfigFileName(file);
        PluginConfig<?> config = getLoadedConfigs().getIfPresent(file);
        if (config != null) return config;
        File configFile = loadFile(file);
        try {
            config = new EncryptedPluginConfig(this, configFile, YamlConfiguration.loadConfiguration(configFile));
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + configFile, e);
        }
        getLoadedConfigs().put(file, config);
        return config;
    }

    public EncryptedPluginConfig loadConfig(String file) {
        return (EncryptedPluginConfig) getConfig(file);
    }

    @Override
    public PluginConfig<?> loadConfig(String name, InputStream inputStream) {
        File file = new File(getDataFolder(), toConfigFileName(name));
        if (!file.exists()) loadConfigUtil(file, inputStream);
        return getConfig(name);
    }

    /**
     * Gets a file of the data folder; a missing one is copied from the plugin's resources.
     */
    @Override
    public File loadFile(String fileName) {
        File file = new File(getDataFolder(), fileName);
        if (!getLoadedFiles().contains(fileName)) getLoadedFiles().add(fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            InputStream resource = getResource(fileName);
            if (resource != null) loadConfigUtil(file, resource);
        }
        return file;
    }

    @Override
    public PluginPackageLoader getPackageLoader(Object packaged) {
        return new BukkitPackageLoader(this, packaged);
    }

    @Override
    public void registerEvent(Class<?> clazz) {
        try {
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerCommand(Class<?> clazz) {
        try {
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertCommand(Object command) {
        getCommands().add((BukkitCommand) command);
    }

    @Override
    public void keepSaveConfig() {
        keepSaveConfig("config.yml");
    }

    @Override
    public void keepSaveConfig(String... names) {
        for (String name : names) keepSaveConfig(name);
    }

    /**
     * Makes sure the file stands in the data folder, copying it from the resources when missing.
     */
    @Override
    public void keepSaveConfig(String name) {
        loadFile(name);
    }

    @Override
    public void loadConfigUtil(File file, InputStream inputStream) {
        FileCopier.writeStream(file, inputStream);
    }

    @Override
    public void copyConfigUtil(File source, File override) {
        FileCopier.copyFile(source, override);
    }

    /**
     * Bukkit sends plugin messages through a player: the target, or else any online player.
     */
    @Override
    public void sendPluginMessage(@Nullable UniversalPlayer<?> messageTarget, @Nullable String channel, String message, String... args) {
        Player player = messageTarget != null ? (Player) messageTarget.getRealPlayer()
                : Bukkit.getOnlinePlayers().stream().findFirst().orElse(null);
        if (player == null) return;
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(message);
        if (args != null)
            for (String arg : args) out.writeUTF(arg == null ? "" : arg);
        player.sendPluginMessage(getPluginInstance(), channel == null ? "evvalia:bungee" : channel, out.toByteArray());
    }

    @Override
    public void runSync(Runnable task) {
        Bukkit.getScheduler().runTask(getPluginInstance(), task);
    }

    @Override
    public void runAsync(Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(getPluginInstance(), task);
    }

    @Override
    public void runDelayedTask(Runnable task, long delay) {
        Bukkit.getScheduler().runTaskLater(getPluginInstance(), task, delay);
    }

    @Override
    public int runRepeatTaskSync(Runnable task, long delay, long time) {
        return Bukkit.getScheduler().runTaskTimer(getPluginInstance(), task, delay, time).getTaskId();
    }

    @Override
    public int runRepeatTaskAsync(Runnable task, long delay, long time) {
        return Bukkit.getScheduler().runTaskTimerAsynchronously(getPluginInstance(), task, delay, time).getTaskId();
    }

    @Override
    public void cancelTask(int taskID) {
        Bukkit.getScheduler().cancelTask(taskID);
    }
}
