package com.evvalia.core.platform.velocity;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.platform.universal.commands.AltAccountsCommand;
import com.evvalia.core.platform.universal.commands.LeafCommand;
import com.evvalia.core.platform.velocity.listeners.PlayerCacheListener;
import com.evvalia.core.utils.crypto2.PluginJarLoader;
import com.evvalia.core.utils.crypto4.VelocityPluginLoader;
import com.evvalia.core.utils.database.SqlUserDatabase;
import com.evvalia.core.utils.loader.crypto.PluginLoaderFactory;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.velocity.VelocityUniversalServer;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;

/**
 * Velocity core plugin, the twin of the Bukkit and BungeeCord EvvaLia: VelocityBootstrap names it.
 * It sets up the core's loader, cache, commands and cache listener.
 */
public final class EvvaLia implements LoaderBootstrap<VelocityLoader> {

    private static EvvaLia instance;
    private final VelocityLoader loader;

    public EvvaLia(VelocityLoader loader) {
        instance = this;
        this.loader = loader;
    }

    public static EvvaLia getInstance() {
        return instance;
    }

    public VelocityPluginLoader getCoreLoader() {
        return (VelocityPluginLoader) loader.getVelocityPluginLoader();
    }

    public LoggingProvider getLoggingProvider() {
        return loader.getLoggingProvider();
    }

    @Override
    public String getName() {
        return "EvvaLia";
    }

    @Override
    public String getVersion() {
        return loader.getVersion();
    }

    @Override
    public VelocityLoader getPlugin() {
        return loader;
    }

    @Override
    public PluginInfo pluginInfo() {
        return new PluginInfo(getName(), getName(), null, true, true);
    }

    @Override
    public void load() {
        PluginLoader.init(new PluginLoaderFactory());
        EvvaLiaHolder.init(loader);
        UniversalServer.setServer(new VelocityUniversalServer(loader.getProxy()));
    }

    @Override
    public void enable() {
        VelocityPluginLoader coreLoader = getCoreLoader();
        AbstractCacheManager.getInstance().setUserDatabase(new SqlUserDatabase(coreLoader));
        coreLoader.registerCommand(AltAccountsCommand.class);
        coreLoader.registerCommand(LeafCommand.class);
        coreLoader.registerEvent(PlayerCacheListener.class);
        EvvaLiaHolder.getCacheManager().setup();
        PluginJarLoader.loadPlugins();
    }

    @Override
    public void disable() {
    }

    @Override
    public void reload() {
    }
}
