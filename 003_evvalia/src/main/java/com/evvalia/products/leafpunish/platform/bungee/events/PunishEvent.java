/*
 * BungeeCord punish event carrying a Punishment; unlike the Bukkit one it does not override
 * setCancelled, so listeners may cancel it.
 */
package com.evvalia.products.leafpunish.platform.bungee.events;

import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

public class PunishEvent extends BungeeCancellableEvent {

    private final Punishment punishment;

    public PunishEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    public boolean isAuthorConsole() {
        // Counts as console when the punishment has no author.
        return punishment.getAuthor() == null;
    }

}
