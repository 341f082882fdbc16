/*
 * Cancellable Bukkit event carrying a Punishment before it is processed; a listener may cancel it
 * and set a message to go with the cancellation.
 */
package com.evvalia.products.leafpunish.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

public class PunishPreProcessEvent extends BukkitCancellableEvent {

    private final Punishment punishment;
    /**
     * Null until a listener sets it; the event stores it but does not tie it to the cancelled
     * flag.
     */
    private String cancelledMessage;

    public PunishPreProcessEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    public boolean isAuthorConsole() {
        // Counts as console when the punishment's author is null.
        return punishment.getAuthor() == null;
    }

    public String getCancelledMessage() {
        return cancelledMessage;
    }

    public void setCancelledMessage(String cancelledMessage) {
        this.cancelledMessage = cancelledMessage;
    }

    @Override
    public String toString() {
        return "PunishPreProcessEvent{" +
                "punishment=" + punishment.asJson() +
                ", cancelledMessage='" + cancelledMessage + '\'' +
                '}';
    }

}
