/*
 * Implements the loader interface without extending Bungee's Plugin. It wraps a main class and a
 * PluginLoader that is supplied later through init, and forwards lifecycle calls and the config,
 * message, name and logging lookups to that loader. init must be called first: until then those
 * methods throw NullPointerException with a fixed message, while getBungeePluginLoader and
 * getPluginClassLoader return null instead.
 */
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class BungeeMemoryLoader implements BungeeLoaderInterface {

    private final Class<?> mainClass;
    private PluginLoader<?> bungeePluginLoader;

    public BungeeMemoryLoader(Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * Only the first loader is kept and later calls do nothing, so a replacement cannot be
     * installed.
     */
    public void init(PluginLoader<?> pluginLoader) {
        if (bungeePluginLoader != null) return;
        bungeePluginLoader = pluginLoader;
    }

    /**
     * Returns null before init, since this class has no reader of its own.
     */
    public StreamReader getPluginClassLoader() {
        if (bungeePluginLoader != null) return bungeePluginLoader.getPluginClassLoader();
        return null;
    }

    public Class<?> getMainClass() {
        return this.mainClass;
    }


    /**
     * Fails at once with a fixed message before init, rather than failing inside the delegated
     * call.
     */
    public void onLoad() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        bungeePluginLoader.onLoad();
    }

    public void onEnable() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        bungeePluginLoader.onEnable();
    }

    public void onDisable() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        bungeePluginLoader.onDisable();
    }

    public PluginConfig<?> getMessages() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        return bungeePluginLoader.getMessages();
    }

    @Override
    public ProxyServer getProxy() {
        return ProxyServer.getInstance();
    }

    @Override
    public PluginLoader<?> getBungeePluginLoader() {
        return bungeePluginLoader;
    }

    /**
     * Named after this class, unlike getName, which needs init.
     */
    public Logger getLogger() {
        return Logger.getLogger(this.getClass().getName());
    }

    public String getName() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        return bungeePluginLoader.getName();
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        return bungeePluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        if (bungeePluginLoader == null) throw new NullPointerException("O cache ainda est\u00e1 sendo inicializado.");
        return bungeePluginLoader.getLoggingProvider();
    }

    @Override
    public Plugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }

}
