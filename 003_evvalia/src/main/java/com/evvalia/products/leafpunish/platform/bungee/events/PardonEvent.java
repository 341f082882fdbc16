/*
 * BungeeCord version of the pardon event, holding the pardoned Punishment and the pardoning
 * author's UUID, with inherited cancellation.
 */
package com.evvalia.products.leafpunish.platform.bungee.events;

import com.evvalia.plugins.platform.bungee.resources.BungeeCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

import java.util.UUID;

public class PardonEvent extends BungeeCancellableEvent {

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
        // A null author UUID counts as the console, independent of the punishment's own author.
        return author == null;
    }

}
