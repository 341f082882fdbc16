package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Extends Bukkit's Plugin with access to a PluginLoader delegate, named configs, a logging
 * provider and the core JavaPlugin; both loader classes implement it.
 */
public interface BukkitLoaderInterface extends Plugin {

    PluginLoader<?> getBukkitPluginLoader();

    PluginConfig<?> getConfig(String pathName);

    LoggingProvider getLoggingProvider();

    JavaPlugin getCorePlugin();

}
