/*
 * Bukkit event carrying the Punishment tied to a cancelled connection; it keeps the cancellation
 * behaviour it inherits.
 */
package com.evvalia.products.leafpunish.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

public class ConnectionCancelledEvent extends BukkitCancellableEvent {

    private final Punishment punishment;

    public ConnectionCancelledEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    @Override
    public String toString() {
        // Prints only the punishment id, unlike the Bukkit punish and pardon events, which print
        // asJson().
        return "ConnectionCancelledEvent{" +
                "punishment=" + punishment.getId() +
                '}';
    }
}
