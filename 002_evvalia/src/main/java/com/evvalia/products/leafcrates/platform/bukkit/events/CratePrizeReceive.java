/*
 * Event carrying a player and the crate prize they receive; it extends a cancellable event type
 * yet refuses to be cancelled.
 */
package com.evvalia.products.leafcrates.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafcrates.platform.bukkit.objects.Prize;

import org.bukkit.entity.Player;

public class CratePrizeReceive extends BukkitCancellableEvent {

    private final Player player;
    private final Prize prize;

    public CratePrizeReceive(Player player, Prize prize) {
        this.player = player;
        this.prize = prize;
    }

    public Player getPlayer() {
        return player;
    }

    public Prize getPrize() {
        return prize;
    }

    /**
     * Passing true throws UnsupportedOperationException, while false is accepted and changes
     * nothing, so listeners cannot stop the prize through this event.
     */
    @Override
    public void setCancelled(boolean value) {
        if (value) {
            throw new UnsupportedOperationException("The "+getClass().getSimpleName()+" cannot be canceled");
        }
    }

    /**
     * Prints prize before player, each through its own toString.
     */
    @Override
    public String toString() {
        return "CratePrizeReceive{" +
                "prize=" + prize +
                ", player=" + player +
                '}';
    }
}
