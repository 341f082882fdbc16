/*
 * Proxy event that names a plugin by string; though it extends a cancellable event base, it
 * refuses any cancellation.
 */
package com.evvalia.core.platform.bungee.api.events;

import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;

public class PluginInitializeEvent extends BungeeCancellableEvent {

    private final String plugin;

    public PluginInitializeEvent(String plugin) {
        this.plugin = plugin;
    }

    public String getPlugin() {
        return plugin;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Throws for true and false alike, so even clearing the flag fails; listeners must not
        // call setCancelled on this event.
        throw new IllegalArgumentException(this.getClass().getName() + " cannot be cancelled!");
    }

    @Override
    public String toString() {
        return "PluginInitializeEvent{" +
                "plugin='" + plugin + '\'' +
                '}';
    }
}
