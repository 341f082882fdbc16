/*
 * A JavaPlugin base that builds a bootstrap object in its constructor, then creates a PluginLoader
 * delegate from it in onLoad. After that it forwards lifecycle, config, message and logging calls
 * to the delegate. Bukkit must call onLoad before onEnable, onDisable, onReload or the config
 * methods, because each of these dereferences the delegate, which is null until then. The core
 * plugin comes from EvvaLiaHolder rather than from this instance.
 */
package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.io.File;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public abstract class BukkitLoader extends JavaPlugin implements BukkitLoaderInterface {

    /**
     * Set once in the constructor and later passed to the delegate factory in onLoad.
     */
    private final LoaderBootstrap<BukkitLoader> plugin;
    /**
     * Null when the constructor ran with load set to false.
     */
    private final StreamReader pluginClassLoader;
    /**
     * Null until onLoad assigns it through init.
     */
    private PluginLoader<?> bukkitPluginLoader;

    public BukkitLoader(String packageLoader, String bootstrapClass) {
        this(packageLoader, bootstrapClass, true);
    }

    /**
     * When load is true, a StreamReader over packageLoader and this class's loader creates the
     * bootstrap and is kept. When load is false, the static internal factory creates it and no
     * reader is kept.
     */
    public BukkitLoader(String packageLoader, String bootstrapClass, boolean load) {
        if (load) {
            final StreamReader loader = new StreamReader(packageLoader, this.getClass().getClassLoader());
            this.plugin = loader.createLoaderInstance(bootstrapClass, BukkitLoader.class, this);
            this.pluginClassLoader = loader;
        } else {
            plugin = StreamReader.createInternalLoaderInstance(bootstrapClass, BukkitLoader.class, this);
            pluginClassLoader = null;
        }
    }

    private void init(PluginLoader<?> pluginLoader) {
        // The first delegate wins, and later calls are ignored.
        if (this.bukkitPluginLoader != null) {
            return;
        }

        this.bukkitPluginLoader = pluginLoader;
    }

    @Override
    public PluginLoader<?> getBukkitPluginLoader() {
        return this.bukkitPluginLoader;
    }

    public StreamReader getPluginClassLoader() {
        // Prefers the delegate's reader once it exists. Before onLoad it returns the constructor's
        // reader, which is null if load was false.
        if (bukkitPluginLoader != null) {
            return bukkitPluginLoader.getPluginClassLoader();
        }

        return pluginClassLoader;
    }

    @Override
    public void onLoad() {
        // Only a plugin whose name matches "evvalia", ignoring case, runs the bootstrap's own
        // load step before the delegate is created.
        if (plugin.pluginInfo().getPluginName().equalsIgnoreCase("evvalia")) {
            plugin.load();
        }

        // The delegate is created from this plugin and the bootstrap, and must be set before the
        // next line calls into it.
        init(PluginLoader.getLoaderInterface().createInstance(this, plugin));

        bukkitPluginLoader.onLoad();
    }

    @Override
    public void onEnable() {
        bukkitPluginLoader.onEnable();
    }

    @Override
    public void onDisable() {
        bukkitPluginLoader.onDisable();
    }

    public void onReload() {
        bukkitPluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        return bukkitPluginLoader.getMessages();
    }

    @Override
    @Deprecated
    @NotNull
    public FileConfiguration getConfig() {
        // Falls back to JavaPlugin's own config when the delegate's default config has no file.
        // Otherwise it reloads the file from disk on every call, so edits to a returned object are
        // not kept for the next call.
        File configFile = bukkitPluginLoader.getDefaultConfig().getFile();
        if (configFile == null) {
            return super.getConfig();
        }

        return YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        return bukkitPluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        return bukkitPluginLoader.getLoggingProvider();
    }

    @Override
    public JavaPlugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }
}
