/*
 * Common surface of the plugin-backed loader and the in-memory loader, so callers can reach the
 * proxy, delegate PluginLoader, configs, logging and core plugin either way.
 */
package com.evvalia.plugins.platform.bungee.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

@SuppressWarnings("unused")
public interface BungeeLoaderInterface {

    ProxyServer getProxy();

    PluginLoader<?> getBungeePluginLoader();

    PluginConfig<?> getConfig(String pathName);

    LoggingProvider getLoggingProvider();

    Plugin getCorePlugin();
}
