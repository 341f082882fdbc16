/*
 * Cancellable Bukkit event holding the hitting player and the target. It does not override
 * setCancelled, so the inherited cancellation behaviour applies.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

import org.bukkit.entity.Player;

public class CombatStartEvent extends BukkitCancellableEvent {

    private final Player hitter;
    private final Player target;

    public CombatStartEvent(Player hitter, Player target) {
        this.hitter = hitter;
        this.target = target;
    }

    public Player getHitter() {
        return hitter;
    }

    public Player getTarget() {
        return target;
    }

    @Override
    public String toString() {
        // Prints names only, with the target before the hitter.
        return "CombatStartEvent{" +
                "target=" + target.getName() +
                ", hitter=" + hitter.getName() +
                '}';
    }

}
