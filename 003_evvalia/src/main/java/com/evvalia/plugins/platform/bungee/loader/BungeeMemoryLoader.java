/*
 * In-memory counterpart of the plugin loader that is not itself a BungeeCord Plugin. It keeps a
 * main class and waits for init to supply a PluginLoader. Most calls then forward to that loader.
 * Lifecycle, name, config, message and logging calls throw NullPointerException until init has
 * run. getProxy, getCorePlugin and getMainClass work at any time.
 */
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

@SuppressWarnings("unused")
public final class BungeeMemoryLoader implements BungeeLoaderInterface {

    /**
     * Class passed in by the creator and returned unchanged by getMainClass; nothing else here
     * reads it.
     */
    private final Class<?> mainClass;
    private PluginLoader<?> bungeePluginLoader;

    public BungeeMemoryLoader(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * Accepts only the first non-null PluginLoader, and later calls are ignored. It must be called
     * before any forwarding method below.
     */
    public void init(PluginLoader<?> pluginLoader) {
        if (this.bungeePluginLoader != null) {
            return;
        }

        this.bungeePluginLoader = pluginLoader;
    }

    /**
     * Unlike the other forwarding methods, this returns null before init instead of throwing.
     */
    public StreamReader getPluginClassLoader() {
        if (bungeePluginLoader != null) {
            return bungeePluginLoader.getPluginClassLoader();
        }

        return null;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    public void onLoad() {
        // The same null check guards every delegating call, so misuse fails fast with a clear
        // message instead of a bare dereference.
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bungeePluginLoader.onLoad();
    }

    public void onEnable() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bungeePluginLoader.onEnable();
    }

    public void onDisable() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bungeePluginLoader.onDisable();
    }

    public PluginConfig<?> getMessages() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bungeePluginLoader.getMessages();
    }

    /**
     * Comes from the global proxy instance, so it works before init.
     */
    public ProxyServer getProxy() {
        return ProxyServer.getInstance();
    }

    public PluginLoader<?> getBungeePluginLoader() {
        return this.bungeePluginLoader;
    }

    /**
     * Named after this class, not the plugin, because there is no plugin description to read.
     */
    public Logger getLogger() {
        return Logger.getLogger(this.getClass().getName());
    }

    public String getName() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bungeePluginLoader.getName();
    }

    public PluginConfig<?> getConfig(String pathName) {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bungeePluginLoader.getConfig(pathName);
    }

    public LoggingProvider getLoggingProvider() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bungeePluginLoader.getLoggingProvider();
    }

    /**
     * Uses the core plugin held by EvvaLiaHolder, which BungeeScheduler uses as the task owner.
     */
    public Plugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }
}
