/*
 * Adapts a Velocity proxy plugin to a PluginLoader. The constructor builds a StreamReader over a
 * package name and a class loader, and uses it to create the bootstrap instance. onLoad then
 * creates the PluginLoader, and the lifecycle, config, message and logging calls are forwarded to
 * it. Until onLoad has run, getVelocityPluginLoader returns null and every forwarding method
 * throws NullPointerException. Resource lookups try up to three class loaders in a fixed order.
 */
package com.evvalia.plugins.platform.velocity.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class VelocityLoader implements VelocityLoaderInterface {
    private final LoaderBootstrap<VelocityLoader> plugin;
    private final StreamReader pluginClassLoader;
    private PluginLoader<?> velocityPluginLoader;
    private final ProxyServer proxy;
    private final PluginContainer pluginContainer;
    private final String pluginName;
    private final String pluginVersion;
    private final Object bootstrapOwner;

    public VelocityLoader(String packageLoader, String bootstrapClass, ProxyServer proxy,
                          PluginContainer pluginContainer, String pluginName, String pluginVersion, Object bootstrapOwner) {
        // When an owner is given, its class loader is used, so the bootstrap class and resources
        // resolve through the owner's loader. Otherwise the loader of this class is used.
        ClassLoader resourceClassLoader = bootstrapOwner != null
                ? bootstrapOwner.getClass().getClassLoader()
                : getClass().getClassLoader();
        StreamReader loader = new StreamReader(packageLoader, resourceClassLoader);
        // this is handed over before proxy, container, name, version and owner are assigned, so
        // anything that reads them during this call sees null.
        this.plugin = loader.createLoaderInstance(bootstrapClass, VelocityLoader.class, this);
        this.pluginClassLoader = loader;
        this.proxy = proxy;
        this.pluginContainer = pluginContainer;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
        this.bootstrapOwner = bootstrapOwner;
    }

    public Object getBootstrapOwner() {
        return bootstrapOwner;
    }

    /**
     * Only the first loader is kept; later calls are ignored.
     */
    private void init(PluginLoader<?> pluginLoader) {
        if (velocityPluginLoader != null) return;
        velocityPluginLoader = pluginLoader;
    }

    public PluginLoader<?> getVelocityPluginLoader() {
        return velocityPluginLoader;
    }

    public StreamReader getPluginClassLoader() {
        // Once the PluginLoader exists, its reader replaces the one built in the constructor.
        if (velocityPluginLoader != null) return velocityPluginLoader.getPluginClassLoader();
        return pluginClassLoader;
    }

    public void onLoad() {
        // load() runs only for the plugin named "evvalia" (any case), and always before the
        // PluginLoader instance is created.
        if (plugin.pluginInfo().getPluginName().equalsIgnoreCase("evvalia")) plugin.load();
        // On a repeated onLoad, init keeps the first instance and drops the new one, but onLoad
        // still runs again on the kept instance.
        init(PluginLoader.getLoaderInterface().createInstance(this, plugin));
        velocityPluginLoader.onLoad();
    }

    @NotNull
    public Logger getLogger() {
        // The logger is keyed by the plugin name given to the constructor, so it works before
        // onLoad.
        return Logger.getLogger(getName());
    }

    public String getName() {
        return pluginName;
    }

    public String getVersion() {
        return pluginVersion;
    }

    public void onEnable() {
        velocityPluginLoader.onEnable();
    }

    public void onDisable() {
        velocityPluginLoader.onDisable();
    }

    public void onReload() {
        velocityPluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        return velocityPluginLoader.getMessages();
    }

    public PluginConfig<?> getConfig(String pathName) {
        return velocityPluginLoader.getConfig(pathName);
    }

    public LoggingProvider getLoggingProvider() {
        return velocityPluginLoader.getLoggingProvider();
    }

    @Override
    public VelocityLoader getCorePlugin() {
        return this;
    }

    /**
     * Resources are looked up in the active StreamReader first, then the owner's class loader,
     * then this class's loader. The result is null only if none of them has the resource.
     */
    public InputStream getResourceAsStream(String name) {
        InputStream resource = null;
        StreamReader classLoader = getPluginClassLoader();
        if (classLoader != null) resource = classLoader.getResourceAsStream(name);
        if (resource == null && bootstrapOwner != null) {
            resource = bootstrapOwner.getClass().getClassLoader().getResourceAsStream(name);
        }
        if (resource == null) resource = getClass().getClassLoader().getResourceAsStream(name);
        return resource;
    }

    /**
     * Falls back to the fixed port 25565 when the proxy reports no bound address.
     */
    public int getPort() {
        InetSocketAddress bindAddress = proxy.getBoundAddress();
        if (bindAddress != null) return bindAddress.getPort();
        return 25565;
    }

    public ProxyServer getProxy() {
        return proxy;
    }

    public PluginContainer getPluginContainer() {
        return pluginContainer;
    }
}
