/*
 * Bridges the BungeeCord plugin lifecycle to a PluginLoader built at load time. The constructor
 * uses a StreamReader to create the bootstrap object, and onLoad turns that bootstrap into a
 * PluginLoader through the PluginLoader factory. Lifecycle calls, configs, messages and logging
 * are then forwarded to that PluginLoader, so onLoad must run before any of them.
 */
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class BungeeLoader extends Plugin implements BungeeLoaderInterface {

    /**
     * Bootstrap instance created by the StreamReader in the constructor; it is handed to the
     * PluginLoader factory in onLoad.
     */
    private final LoaderBootstrap<BungeeLoader> plugin;
    /**
     * StreamReader used before the PluginLoader exists; getPluginClassLoader switches to the
     * PluginLoader's reader once one is set.
     */
    private final StreamReader pluginClassLoader;
    /**
     * Stays null until onLoad, so onEnable, onDisable, onReload, getMessages, getConfig and
     * getLoggingProvider throw NullPointerException if called earlier.
     */
    private PluginLoader<?> bungeePluginLoader;

    public BungeeLoader(String packageLoader, String bootstrapClass) {
        // The reader searches packageLoader through this class's own class loader, and the
        // bootstrap receives this instance as its BungeeLoader.
        StreamReader loader = new StreamReader(packageLoader, this.getClass().getClassLoader());
        this.plugin = loader.createLoaderInstance(bootstrapClass, BungeeLoader.class, this);
        this.pluginClassLoader = loader;
    }

    /**
     * Sets the delegate only the first time; later calls keep the first PluginLoader, so a second
     * onLoad still runs against the original delegate.
     */
    private void init(PluginLoader<?> pluginLoader) {
        if (this.bungeePluginLoader != null) {
            return;
        }

        this.bungeePluginLoader = pluginLoader;
    }

    @Override
    public PluginLoader<?> getBungeePluginLoader() {
        return this.bungeePluginLoader;
    }

    /**
     * Before onLoad this returns the constructor's reader, and afterwards the delegate's, so
     * callers always get the reader that is current for the lifecycle stage.
     */
    public StreamReader getPluginClassLoader() {
        if (this.bungeePluginLoader != null) {
            return this.bungeePluginLoader.getPluginClassLoader();
        }

        return this.pluginClassLoader;
    }

    public void onLoad() {
        // Only the bootstrap whose name matches "evvalia", ignoring case, is loaded here, and
        // it is loaded before the PluginLoader is created.
        if (this.plugin.pluginInfo().getPluginName().equalsIgnoreCase("evvalia")) {
            this.plugin.load();
        }
        // The factory receives both this loader and the bootstrap; onLoad is then forwarded to the
        // delegate that was just stored.
        this.init(PluginLoader.getLoaderInterface().createInstance(this, this.plugin));
        this.bungeePluginLoader.onLoad();
    }

    /**
     * Named after the plugin description name rather than the class, so it matches what getName
     * returns.
     */
    public @NotNull Logger getLogger() {
        return Logger.getLogger(this.getName());
    }

    public String getName() {
        return this.getDescription().getName();
    }

    public String getVersion() {
        return this.getDescription().getVersion();
    }

    public void onEnable() {
        this.bungeePluginLoader.onEnable();
    }

    public void onDisable() {
        this.bungeePluginLoader.onDisable();
    }

    public void onReload() {
        this.bungeePluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        return this.bungeePluginLoader.getMessages();
    }

    public PluginConfig<?> getConfig(String pathName) {
        return this.bungeePluginLoader.getConfig(pathName);
    }

    public LoggingProvider getLoggingProvider() {
        return this.bungeePluginLoader.getLoggingProvider();
    }

    public Plugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }
}
