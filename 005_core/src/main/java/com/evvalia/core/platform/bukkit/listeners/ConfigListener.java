package com.evvalia.core.platform.bukkit.listeners;

import com.evvalia.plugins.PluginLoader;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

/**
 * Drops the loaded configs of a plugin that Bukkit disables, so they are read again from disk.
 */
public class ConfigListener implements Listener {

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        PluginLoader<?> loader = PluginLoader.getPlugin(event.getPlugin().getName());
        if (loader != null) loader.clearLoadedConfigs();
    }
}
