/*
 * BungeeCord counterpart of the Bukkit event of the same name, carrying a Punishment, with
 * inherited cancellation and no toString override.
 */
package com.evvalia.products.leafpunish.platform.bungee.events;

import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

public class ConnectionCancelledEvent extends BungeeCancellableEvent {

    private final Punishment punishment;

    public ConnectionCancelledEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }
}
