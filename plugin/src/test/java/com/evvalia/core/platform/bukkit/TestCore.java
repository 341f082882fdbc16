package com.evvalia.core.platform.bukkit;

import com.evvalia.plugins.GenericLoggingProvider;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The core bootstrap EvvaLia stops on its hidden strings before load, so the tests stand a plain
 * enabled loader in its place and give it to EvvaLiaHolder.init, as EvvaLia.load does, on a fresh
 * stand-in 1.8 R3 server.
 */
public final class TestCore {
    private static BukkitLoader core;

    public static class Bootstrap implements LoaderBootstrap<BukkitLoader> {
        private final BukkitLoader loader;

        public Bootstrap(BukkitLoader loader) {
            this.loader = loader;
        }

        public String getName() { return "EvvaLia"; }
        public String getVersion() { return "1.0.0"; }
        public BukkitLoader getPlugin() { return loader; }
        public void load() { }
        public void enable() { }
        public void disable() { }
        public void reload() { }
        public PluginInfo pluginInfo() { return null; }
    }

    public static synchronized CraftServer start() {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        if (core == null) {
            core = new BukkitLoader(null, Bootstrap.class.getName(), false) {
                public LoggingProvider getLoggingProvider() { return new GenericLoggingProvider("EvvaLia"); }
                public void onEnable() { }
            };
            core.init(server, new PluginDescriptionFile("EvvaLia", "1.0.0", Bootstrap.class.getName()), null, null, null);
            core.setEnabled(true);
            EvvaLiaHolder.init(core);
        }
        return server;
    }
}
