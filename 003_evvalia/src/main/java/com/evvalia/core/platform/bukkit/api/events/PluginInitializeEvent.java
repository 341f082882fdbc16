/*
 * Bukkit event that carries a plugin name. It extends the cancellable base type, but setCancelled
 * is overridden to throw IllegalArgumentException, so every call fails, even setCancelled(false),
 * and listeners can never cancel it.
 */
package com.evvalia.core.platform.bukkit.api.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

public class PluginInitializeEvent extends BukkitCancellableEvent {
    private final String plugin;

    public PluginInitializeEvent(String pluginName) {
        this.plugin = pluginName;
    }

    public String getPlugin() {
        return plugin;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        throw new IllegalArgumentException(getClass().getName() + " cannot be cancelled!");
    }

    @Override
    public String toString() {
        return "PluginInitializeEvent{" +
                "plugin='" + plugin + '\'' +
                '}';
    }
}
