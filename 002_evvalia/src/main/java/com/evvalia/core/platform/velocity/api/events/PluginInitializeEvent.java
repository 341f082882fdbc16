/*
 * Event naming a plugin by string, built on the cancellable base but made non-cancellable: every
 * cancel attempt throws and the result always reads as allowed.
 */
package com.evvalia.core.platform.velocity.api.events;

import com.evvalia.plugins.platform.velocity.resources.VelocityCancellableEvent;
import com.velocitypowered.api.event.ResultedEvent;

public class PluginInitializeEvent extends VelocityCancellableEvent {

    private final String plugin;
    
    public PluginInitializeEvent(String plugin) {
        this.plugin = plugin;
    }

    public String getPlugin() {
        return plugin;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Throws on every call, even setCancelled(false), so no listener can veto it.
        throw new IllegalArgumentException(getClass().getName() + " cannot be cancelled!");
    }

    @Override
    public ResultedEvent.GenericResult getResult() {
        // Returns a fresh allowed result on every call.
        return ResultedEvent.GenericResult.allowed();
    }

    @Override
    public String toString() {
        return "PluginInitializeEvent{" +
                "plugin='" + plugin + '\'' +
                '}';
    }
}
