package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.bukkit.events.MenuInventoryListener;
import com.evvalia.core.platform.bukkit.events.ProxyMessageListener;
import com.evvalia.core.platform.bukkit.listeners.PlayerSessionListener;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.core.utils.bukkit.logging.BukkitPlugin;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bukkit.BukkitServer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;

import standin.bukkit.StandInScheduler;

/**
 * The core plug-in for tests, started once on the stand-in server. The real core stops on hidden
 * strings (EvvaLia's string table, BukkitCoreLoader's BukkitLoggingProvider tag, SqlUserDatabase's
 * SQL), so this one loads and enables as EvvaLia.load and enable do, with a plug-in loader that
 * checks no licence and a user store that hands each user back as stored.
 */
public class StandInCore extends BukkitLoader {
    public static final CraftServer SERVER = new CraftServer();
    private static StandInCore core;

    public StandInCore() {
        super(null, Bootstrap.class.getName(), false);
    }

    @SuppressWarnings("unchecked")
    public static synchronized StandInCore start() {
        Bukkit.setServer(SERVER);
        if (core == null) {
            PluginLoader.init((plugin, bootstrap) -> new Loader((BukkitLoader) plugin, (LoaderBootstrap<BukkitLoader>) bootstrap));
            core = new StandInCore();
            core.init(SERVER, new PluginDescriptionFile("EvvaLia", "1", StandInCore.class.getName()), new File("target/EvvaLia"), null, StandInCore.class.getClassLoader());
            ((SimplePluginManager) SERVER.getPluginManager()).addPlugin(core);
            core.onLoad();
            core.setEnabled(true);
        }
        return core;
    }

    /** Runs server ticks until the condition holds (async tasks run on their own threads). */
    public static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ((StandInScheduler) SERVER.getScheduler()).tick();
            Thread.sleep(10);
        }
    }

    public static class Bootstrap implements LoaderBootstrap<BukkitLoader> {
        private final BukkitLoader plugin;

        public Bootstrap(BukkitLoader plugin) {
            this.plugin = plugin;
        }

        public String getName() { return "EvvaLia"; }
        public String getVersion() { return "1"; }
        public BukkitLoader getPlugin() { return plugin; }
        public void disable() { }
        public void reload() { }
        public PluginInfo pluginInfo() { return new PluginInfo("EvvaLia", "evvalia", DatabaseType.SQLite, false, true); }

        public void load() {
            EvvaLiaHolder.init(plugin);
            UniversalServer.setServer(new BukkitServer());
        }

        public void enable() {
            AbstractCacheManager.getInstance().setUserDatabase((IUserDatabase) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IUserDatabase.class}, (proxy, method, args) -> method.getName().equals("createIfNotExists") ? args[0] : null));
            plugin.getBukkitPluginLoader().registerEvents(PlayerSessionListener.class, MenuInventoryListener.class);
            Bukkit.getMessenger().registerIncomingPluginChannel(plugin, "evvalia:bungee", new ProxyMessageListener());
            plugin.getBukkitPluginLoader().registerProxyListener(ProxyMessageListener::playSound);
        }
    }

    public static class Loader extends BukkitPlugin<BukkitLoader> {
        public Loader(BukkitLoader plugin, LoaderBootstrap<BukkitLoader> bootstrap) {
            super(plugin, bootstrap);
        }

        public File getDataFolder() { return getPlatformLoader().getDataFolder(); }
        public void onLoad() { }
        public void onEnable() { getLoaderBootstrap().enable(); }
        public void onDisable() { }
        public void shutdown() { }
        public boolean isEnabled() { return getPlatformLoader().isEnabled(); }
        public PluginInfo pluginInfo() { return getLoaderBootstrap().pluginInfo(); }
        public InputStream getResource(String path) { return getPlatformLoader().getResource(path); }
        public InputStreamReader getResourceAsReader(String path) { return null; }
        public String getNewVersion() { return null; }
        public boolean isPremium() { return false; }
        public PluginProduct getProduct() { return null; }
        public LoggingProvider getLoggingProvider(String prefix) { return getLoggingProvider(); }
        public boolean isLegacy() { return false; }
        public File getPluginFile() { return null; }
        public int getServerPort() { return SERVER.getPort(); }
        public PluginDescription getPluginDescription() { return null; }
    }
}
