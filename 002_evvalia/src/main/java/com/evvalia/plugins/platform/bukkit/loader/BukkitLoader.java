/*
 * Base Bukkit plugin that passes its work to a PluginLoader built at load time. The constructor
 * gets a bootstrap object through StreamReader: either from a new reader made from the package
 * name and this class's class loader, or through the static internal path when load is false.
 * onLoad turns that bootstrap into a PluginLoader via the shared loader interface and stores it
 * once. Lifecycle calls, messages, configs and logging then forward to that loader.
 */
package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Classe base para carregamento de plugins bukkit.
 */
public abstract class BukkitLoader extends JavaPlugin implements BukkitLoaderInterface {

    private final LoaderBootstrap<BukkitLoader> plugin;
    /**
     * Null when constructed with load set to false, so getPluginClassLoader has no fallback before
     * onLoad.
     */
    private final StreamReader pluginClassLoader;
    private PluginLoader<?> bukkitPluginLoader;

    public BukkitLoader(@Nullable String packageLoader, @NotNull String bootstrapClass) {
        this(packageLoader, bootstrapClass, true);
    }

    public BukkitLoader(@Nullable String packageLoader, @NotNull String bootstrapClass, boolean load) {
        if(load) {
            // The reader made here creates the bootstrap and is also kept as the fallback for
            // getPluginClassLoader.
            final StreamReader loader = new StreamReader(packageLoader, getClass().getClassLoader());
            this.plugin = loader.createLoaderInstance(bootstrapClass, BukkitLoader.class, this);
            this.pluginClassLoader = loader;
        } else {
            this.plugin = StreamReader.createInternalLoaderInstance(bootstrapClass, BukkitLoader.class, this);
            this.pluginClassLoader = null;
        }
    }

    /**
     * The first value wins: once a loader is stored, later calls return it and drop the argument,
     * so a repeated onLoad runs onLoad on the first loader.
     */
    private PluginLoader<?> init(PluginLoader<?> pluginLoader) {
        if(this.bukkitPluginLoader != null) return this.bukkitPluginLoader;
        this.bukkitPluginLoader = pluginLoader;
        return pluginLoader;
    }

    @Override
    public PluginLoader<?> getBukkitPluginLoader() {
        return this.bukkitPluginLoader;
    }

    public StreamReader getPluginClassLoader() {
        // Uses the loader's own reader, and the constructor's reader only until onLoad has stored
        // a loader.
        final PluginLoader<?> loader = this.bukkitPluginLoader;
        if(loader != null) return loader.getPluginClassLoader();
        return this.pluginClassLoader;
    }

    public void onLoad() {
        // The bootstrap's own load() runs only when its plugin name equals "evvalia", ignoring
        // case, and always before the PluginLoader is created.
        if(plugin.pluginInfo().getPluginName().equalsIgnoreCase("evvalia")) plugin.load();
        // onEnable, onDisable, onReload, getMessages and both getConfig methods dereference the
        // loader stored here, so onLoad must run first.
        init(PluginLoader.getLoaderInterface().createInstance(this, plugin)).onLoad();
    }

    public void onEnable() {
        this.bukkitPluginLoader.onEnable();
    }

    public void onDisable() {
        this.bukkitPluginLoader.onDisable();
    }

    public void onReload() {
        this.bukkitPluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        return this.bukkitPluginLoader.getMessages();
    }

    @Override
    @Deprecated
    public @NotNull FileConfiguration getConfig() {

        /*
        * This method will represent the default config file of your plugin.
        * */

        final File configFile = this.bukkitPluginLoader.getDefaultConfig().getFile();
        // Without a default config file this falls back to JavaPlugin's own config; otherwise the
        // file is parsed into a new YamlConfiguration on every call.
        if(configFile == null) return super.getConfig();

        return YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        return this.bukkitPluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        return this.bukkitPluginLoader.getLoggingProvider();
    }

    @Override
    public @NotNull JavaPlugin getCorePlugin() {
        // Returns the instance held by EvvaLiaHolder, not this plugin.
        return EvvaLiaHolder.getInstance();
    }
}
