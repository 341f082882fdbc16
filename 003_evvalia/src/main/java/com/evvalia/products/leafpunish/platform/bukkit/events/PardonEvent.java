/*
 * Bukkit cancellable event carrying the Punishment being pardoned and the UUID of whoever pardoned
 * it, with the full JSON shown in toString.
 */
package com.evvalia.products.leafpunish.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

import java.util.UUID;

public class PardonEvent extends BukkitCancellableEvent {

    private final Punishment punishment;
    private final UUID author;

    public PardonEvent(Punishment punishment, UUID author) {
        this.punishment = punishment;
        this.author = author;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    public UUID getAuthor() {
        return author;
    }

    public boolean isAuthorConsole() {
        // A null author is treated as the console; unlike in PunishEvent, the author here is not
        // read from the punishment.
        return author == null;
    }

    @Override
    public String toString() {
        return "PardonEvent{" +
                "punishment=" + punishment.asJson() +
                ", author=" + author +
                '}';
    }

}
