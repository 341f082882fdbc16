/*
 * Wraps a Bukkit player death as an event that cannot be cancelled and whose new mito is the dead
 * player's killer.
 */
package com.evvalia.products.leafmito.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;

public class MitoDeathEvent extends BukkitCancellableEvent {

    private final PlayerDeathEvent event;

    public MitoDeathEvent(PlayerDeathEvent event) {
        this.event = event;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Every call throws, whether cancel is true or false, so listeners cannot veto the death.
        throw new IllegalArgumentException("Nao pode cancelar \"" + this.getClass().getName() + "\"");
    }

    public Player getNewMito() {
        // Returns null when no player killed the entity, for example after a fall death.
        if (event.getEntity().getKiller() != null) {
            return event.getEntity().getKiller();
        }

        return null;
    }

    public PlayerDeathEvent getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "MitoDeathEvent{" +
                "player=" + event.getEntity().getName() +
                '}';
    }
}
