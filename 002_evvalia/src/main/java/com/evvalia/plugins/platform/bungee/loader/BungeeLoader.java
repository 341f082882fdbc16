/*
 * Bungee plugin entry point that builds a bootstrap through a StreamReader over the given package.
 * In onLoad it creates a PluginLoader from that bootstrap. Every later lifecycle call and every
 * config, message and logging lookup is then forwarded to that loader. onLoad must run before
 * onEnable, onDisable, onReload or any lookup, since those all dereference the loader it creates.
 */
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.NotNull;

public class BungeeLoader extends Plugin implements BungeeLoaderInterface {

    private final LoaderBootstrap<BungeeLoader> plugin;
    private final StreamReader pluginClassLoader;
    private PluginLoader<?> bungeePluginLoader;

    public BungeeLoader(String packageLoader, String bootstrapClass){
        // The reader is built from this class's class loader and kept, so getPluginClassLoader has
        // a value before onLoad.
        StreamReader loader = new StreamReader(packageLoader, this.getClass().getClassLoader());
        this.plugin = loader.createLoaderInstance(bootstrapClass, BungeeLoader.class, this);
        this.pluginClassLoader = loader;
    }

    /**
     * Only the first loader is kept and later calls are ignored, so a second onLoad reuses the
     * first loader but calls its onLoad again.
     */
    private void init(PluginLoader<?> pluginLoader) {
        if (bungeePluginLoader != null) return;
        bungeePluginLoader = pluginLoader;
    }

    @Override
    public PluginLoader<?> getBungeePluginLoader() {
        return bungeePluginLoader;
    }

    /**
     * Prefers the PluginLoader's reader once that loader exists, and falls back to the one built
     * in the constructor.
     */
    public StreamReader getPluginClassLoader() {
        if (bungeePluginLoader != null) return bungeePluginLoader.getPluginClassLoader();
        return this.pluginClassLoader;
    }


    @Override
    public void onLoad() {
        // Only the plugin named "evvalia" (any case) has its bootstrap loaded, and before its
        // PluginLoader is created.
        if (this.plugin.pluginInfo().getPluginName().equalsIgnoreCase("evvalia")) {
            this.plugin.load();
        }
        init(PluginLoader.getLoaderInterface().createInstance(this, this.plugin));
        bungeePluginLoader.onLoad();
    }

    @NotNull
    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public String getName() {
        return this.getDescription().getName();
    }

    public String getVersion() {
        return this.getDescription().getVersion();
    }


    @Override
    public void onEnable() {
        bungeePluginLoader.onEnable();
    }

    @Override
    public void onDisable() {
        bungeePluginLoader.onDisable();
    }

    public void onReload() {
        bungeePluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        return bungeePluginLoader.getMessages();
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        return bungeePluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        return bungeePluginLoader.getLoggingProvider();
    }

    @Override
    public Plugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }

}
