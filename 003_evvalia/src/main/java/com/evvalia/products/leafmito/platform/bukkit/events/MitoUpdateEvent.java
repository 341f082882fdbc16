/*
 * Announces a change of mito from an old UUID to a new one, together with its ChangeReason, and
 * lets listeners look up either side as a cached User. Whether a listener may cancel the event
 * depends on the reason.
 */
package com.evvalia.products.leafmito.platform.bukkit.events;

import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafmito.platform.bukkit.objects.ChangeReason;

import java.util.UUID;

public class MitoUpdateEvent extends BukkitCancellableEvent {

    private final UUID antigoMito;
    private final UUID novoMito;
    private final ChangeReason reason;

    public MitoUpdateEvent(UUID antigoMito, UUID novoMito, ChangeReason reason) {
        this.antigoMito = antigoMito;
        this.novoMito = novoMito;
        this.reason = reason;
    }

    public UUID getAntigoMito() {
        return antigoMito;
    }

    public UUID getNovoMito() {
        return novoMito;
    }

    public ChangeReason getReason() {
        return reason;
    }

    public User getAntigoUser() {
        // The lookup runs on each call; the event does not store the result.
        return User.findBy(antigoMito);
    }

    public User getNovoUser() {
        return User.findBy(novoMito);
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Example: with INATIVIDADE, isCancellable is false, so even setCancelled(false) throws,
        // while MORTO and SETADO pass through to the parent.
        if (!reason.isCancellable())
            throw new IllegalArgumentException("Nao pode cancelar \"" + reason.name() + "\"");

        super.setCancelled(cancel);
    }

    @Override
    public String toString() {
        return "MitoUpdateEvent{" +
                "antigoMito=" + antigoMito +
                ", novoMito=" + novoMito +
                ", reason=" + reason.name() +
                '}';
    }
}
