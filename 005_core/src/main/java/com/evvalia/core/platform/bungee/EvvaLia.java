package com.evvalia.core.platform.bungee;

import com.evvalia.core.platform.bungee.commands.AltAccountsCommand;
import com.evvalia.core.platform.bungee.commands.LeafCommand;
import com.evvalia.core.platform.bungee.listeners.PlayerCacheListener;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.bungee.BungeePluginLoader;
import com.evvalia.core.utils.crypto2.PluginJarLoader;
import com.evvalia.core.utils.database.SqlUserDatabase;
import com.evvalia.core.utils.loader.crypto.PluginLoaderFactory;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bungee.BungeeServer;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;

/**
 * BungeeCord core plugin, the twin of the Bukkit EvvaLia: BungeeBootstrap names it. It sets up the
 * core's loader, cache, commands, listeners and the database check task.
 */
public final class EvvaLia implements LoaderBootstrap<BungeeLoader> {

    private static EvvaLia instance;
    private final BungeeLoader loader;

    public EvvaLia(BungeeLoader loader) {
        instance = this;
        this.loader = loader;
    }

    public static EvvaLia getInstance() {
        return instance;
    }

    public BungeePluginLoader getCoreLoader() {
        return (BungeePluginLoader) loader.getBungeePluginLoader();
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
        return loader.getDescription().getVersion();
    }

    @Override
    public BungeeLoader getPlugin() {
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
        UniversalServer.setServer(new BungeeServer());
    }

    @Override
    public void enable() {
        BungeePluginLoader coreLoader = getCoreLoader();
        AbstractCacheManager.getInstance().setUserDatabase(new SqlUserDatabase(coreLoader));
        coreLoader.registerCommand(AltAccountsCommand.class);
        coreLoader.registerCommand(LeafCommand.class);
        coreLoader.registerEvent(PlayerCacheListener.class);
        EvvaLiaHolder.getCacheManager().setup();
        EvvaLiaHolder.createAudience(loader);
        ProxyServer.getInstance().getScheduler().schedule(loader, new EvvaLiaClosure(this), 1L, 60L, TimeUnit.SECONDS);
        ProxyServer.getInstance().getScheduler().schedule(loader, new EvvaLiaClosure2(this, true), 1L, 60L, TimeUnit.SECONDS);
        PluginJarLoader.loadPlugins();
    }

    @Override
    public void disable() {
    }

    @Override
    public void reload() {
    }
}
