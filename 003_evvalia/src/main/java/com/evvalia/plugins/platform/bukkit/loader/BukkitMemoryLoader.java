/*
 * Provides a Bukkit Plugin that does not extend JavaPlugin and is identified only by a main class.
 * Nearly all of its behaviour is forwarded to a PluginLoader delegate. A caller must attach that
 * delegate with init before using it: until then, most methods throw NullPointerException, and so
 * do getLogger and getPluginMeta, since they go through getName. World generators, biome providers
 * and the Bukkit plugin loader come from the core plugin held by EvvaLiaHolder, and the server
 * comes from Bukkit. The config methods address the delegate's config by the name "config.yml",
 * except getConfig, which reads the delegate's default config file.
 */
package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Logger;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BukkitMemoryLoader implements BukkitLoaderInterface {

    /**
     * Only the class name is used, in getDescription and getPluginMeta.
     */
    private final Class<?> mainClass;
    private PluginLoader<?> bukkitPluginLoader;

    /**
     * Stored and read back here without affecting any other method.
     */
    private boolean naggable;

    public BukkitMemoryLoader(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * Public here, so outside code attaches the delegate. Only the first non-null delegate is
     * kept.
     */
    public void init(PluginLoader<?> pluginLoader) {
        if (this.bukkitPluginLoader != null) {
            return;
        }

        this.bukkitPluginLoader = pluginLoader;
    }

    public StreamReader getPluginClassLoader() {
        if (bukkitPluginLoader != null) {
            return bukkitPluginLoader.getPluginClassLoader();
        }

        // No reader of its own exists, so this returns null before init.
        return null;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    public void onLoad() {
        if (bukkitPluginLoader == null) {
            // Every delegate-backed method repeats this guard, so calling it before init fails
            // fast instead of failing deeper in.
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        bukkitPluginLoader.onLoad();
    }

    public void onEnable() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        bukkitPluginLoader.onEnable();
    }

    public boolean isNaggable() {
        return this.naggable;
    }

    public void setNaggable(boolean naggable) {
        this.naggable = naggable;
    }

    @Nullable
    public ChunkGenerator getDefaultWorldGenerator(@NotNull String worldName, @Nullable String id) {
        // Whatever the core plugin returns for this world is returned unchanged.
        return getCorePlugin().getDefaultWorldGenerator(worldName, id);
    }

    @Nullable
    public BiomeProvider getDefaultBiomeProvider(@NotNull String worldName, @Nullable String id) {
        return getCorePlugin().getDefaultBiomeProvider(worldName, id);
    }

    @Override
    @NotNull
    public Logger getLogger() {
        // Looks up the java.util.logging logger by plugin name, so repeated calls share one
        // logger. It throws before init because getName does.
        return Logger.getLogger(this.getName());
    }

    @Override
    @NotNull
    public String getName() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return bukkitPluginLoader.getName();
    }

    public void onDisable() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        bukkitPluginLoader.onDisable();
    }

    public void onReload() {
        if (this.bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        this.bukkitPluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        if (this.bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return this.bukkitPluginLoader.getMessages();
    }

    @Override
    public PluginLoader<?> getBukkitPluginLoader() {
        return this.bukkitPluginLoader;
    }

    @NotNull
    public File getDataFolder() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return bukkitPluginLoader.getDataFolder();
    }

    @Override
    @SuppressWarnings("deprecation")
    @NotNull
    public PluginDescriptionFile getDescription() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        PluginDescription pluginDescription = this.bukkitPluginLoader.getPluginDescription();

        // Builds a new description on each call that holds only the delegate's name and version
        // and the main class name.
        return new PluginDescriptionFile(pluginDescription.getName(), pluginDescription.getVersion(), mainClass.getName());
    }

    @SuppressWarnings("deprecation")
    @Override
    public FileConfiguration getConfig() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        // When there is a file, it is parsed into a new configuration on every call.
        File configFile = bukkitPluginLoader.getDefaultConfig().getFile();
        if (configFile == null) {
            // Returns an empty configuration when there is no config file, as the Plugin contract
            // expects a non-null value.
            return new YamlConfiguration();
        }

        return YamlConfiguration.loadConfiguration(configFile);
    }

    @Nullable
    public InputStream getResource(@NotNull String filename) {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return null;
    }

    public void saveConfig() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        // Saves the delegate's config registered under "config.yml".
        bukkitPluginLoader.getConfig("config.yml").save();
    }

    public void saveDefaultConfig() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        // Asks the delegate to load the "config.yml" file.
        bukkitPluginLoader.loadFiles("config.yml");
    }

    public void saveResource(@NotNull String resourcePath, boolean replace) {
        // Throws for every path and every value of replace.
        throw new IllegalArgumentException("Não é possível salvar recursos.");
    }

    public void reloadConfig() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        bukkitPluginLoader.getConfig("config.yml").reload();
    }

    @NotNull
    public org.bukkit.plugin.PluginLoader getPluginLoader() {
        // Returns the core plugin's Bukkit loader, not one for this plugin.
        return getCorePlugin().getPluginLoader();
    }

    @Override
    @NotNull
    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginMeta getPluginMeta() {
        // Reads the delegate twice, once for the name and once for the version through
        // getDescription, and throws before init.
        return new PaperPluginMeta(this.getName(), this.mainClass.getName(), this.getDescription().getVersion());
    }

    @Override
    public boolean isEnabled() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return bukkitPluginLoader.isEnabled();
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return bukkitPluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        if (bukkitPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }

        return bukkitPluginLoader.getLoggingProvider();
    }

    @Override
    public JavaPlugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Handles no command and reports false for every call.
        return false;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // Returning null leaves tab completion to Bukkit's default behaviour.
        return null;
    }

}
