/*
 * Bukkit event carrying a finished Combat, the reason it ended, the dead player and whether the
 * end was forced. All four fields are final and set only in the constructor. The class extends the
 * cancellable base but refuses cancellation, so listeners can observe the end of a combat but
 * cannot stop it.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafcombatlog.platform.bukkit.objects.Combat;
import com.evvalia.products.leafcombatlog.platform.bukkit.objects.CombatEndReason;

import org.bukkit.entity.Player;

public class CombatEndEvent extends BukkitCancellableEvent {

    private final Combat combat;
    private final CombatEndReason reason;
    private final Player deadPlayer;
    private final boolean forced;

    public CombatEndEvent(Combat combat, CombatEndReason reason, Player deadPlayer, boolean forced) {
        this.combat = combat;
        this.reason = reason;
        this.deadPlayer = deadPlayer;
        this.forced = forced;
    }

    public Combat getCombat() {
        return combat;
    }

    public CombatEndReason getReason() {
        return reason;
    }

    public Player getDeadPlayer() {
        return deadPlayer;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // false is accepted and ignored. Only true throws, for example setCancelled(true) fails
        // with "The CombatEndEvent cannot be canceled".
        if (cancelled)
            throw new UnsupportedOperationException("The " + this.getClass().getSimpleName() + " cannot be canceled");
    }

    @Override
    public String toString() {
        // Prints the dead player's name and the combat ID rather than the whole objects, with
        // forced listed first.
        return "CombatEndEvent{" +
                "forced=" + forced +
                ", deadPlayer=" + deadPlayer.getName() +
                ", reason=" + reason +
                ", combat=" + combat.getId() +
                '}';
    }
}
