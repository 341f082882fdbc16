/*
 * Holds a main class, a proxy and a container, and forwards lifecycle, naming, config and logging
 * calls to a PluginLoader that is supplied later through init. Until init has run, onLoad,
 * onEnable, onDisable, getMessages, getName, getConfig and getLoggingProvider throw
 * NullPointerException with a fixed message. getPluginClassLoader and getVelocityPluginLoader
 * return null instead. init must therefore be called before any lifecycle call. getCorePlugin does
 * not return this object but the shared instance from EvvaLiaHolder.
 */
package com.evvalia.plugins.platform.velocity.loader;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.logging.Logger;

public final class VelocityMemoryLoader implements VelocityLoaderInterface {
    private final Class<?> mainClass;
    private PluginLoader<?> velocityPluginLoader;
    private final ProxyServer proxy;
    private final PluginContainer pluginContainer;

    public VelocityMemoryLoader(Class<?> mainClass, ProxyServer proxy, PluginContainer container) {
        this.mainClass = mainClass;
        this.proxy = proxy;
        this.pluginContainer = container;
    }

    /**
     * Public here, so an outside caller supplies the loader. The first call wins and later calls
     * are ignored.
     */
    public void init(PluginLoader<?> pluginLoader) {
        if (velocityPluginLoader != null) return;
        velocityPluginLoader = pluginLoader;
    }

    /**
     * There is no fallback reader, so the caller must handle null before init.
     */
    public StreamReader getPluginClassLoader() {
        if (velocityPluginLoader != null) return velocityPluginLoader.getPluginClassLoader();
        return null;
    }

    public Class<?> getMainClass() {
        return mainClass;
    }

    public void onLoad() {
        if (velocityPluginLoader == null) {
            // The check replaces the implicit null dereference with an explicit exception that
            // carries a readable message.
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        velocityPluginLoader.onLoad();
    }

    public void onEnable() {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        velocityPluginLoader.onEnable();
    }

    public void onDisable() {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        velocityPluginLoader.onDisable();
    }

    public PluginConfig<?> getMessages() {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        return velocityPluginLoader.getMessages();
    }

    public ProxyServer getProxy() {
        return proxy;
    }

    public PluginLoader<?> getVelocityPluginLoader() {
        return velocityPluginLoader;
    }

    public Logger getLogger() {
        // Named after this class rather than the plugin, so the logger works before init, when
        // getName would throw.
        return Logger.getLogger(this.getClass().getName());
    }

    public String getName() {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        return velocityPluginLoader.getName();
    }

    public PluginConfig<?> getConfig(String pathName) {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        return velocityPluginLoader.getConfig(pathName);
    }

    public LoggingProvider getLoggingProvider() {
        if (velocityPluginLoader == null) {
            throw new NullPointerException("O cache ainda está sendo inicializado.");
        }
        return velocityPluginLoader.getLoggingProvider();
    }

    @Override
    public VelocityLoader getCorePlugin() {
        // Returns the shared core loader held by EvvaLiaHolder, not this object.
        return EvvaLiaHolder.getInstance();
    }

    public PluginContainer getPluginContainer() {
        return pluginContainer;
    }
}
