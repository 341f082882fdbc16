/*
 * Bukkit event carrying a Punishment that listeners can observe but never cancel; vetoing belongs
 * to PunishPreProcessEvent, which the exception message points to.
 */
package com.evvalia.products.leafpunish.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafpunish.platform.commons.objects.Punishment;

public class PunishEvent extends BukkitCancellableEvent {

    private final Punishment punishment;

    public PunishEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    public Punishment getPunishment() {
        return punishment;
    }

    public boolean isAuthorConsole() {
        // Console authorship comes from the punishment's own author being null.
        return punishment.getAuthor() == null;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Throws for any argument, including false.
        throw new IllegalArgumentException("PunishEvent cannot be cancelled (try " + PunishPreProcessEvent.class.getSimpleName() + ")");
    }

    @Override
    public String toString() {
        return "PunishEvent{" +
                "punishment=" + punishment.asJson() +
                '}';
    }

}
