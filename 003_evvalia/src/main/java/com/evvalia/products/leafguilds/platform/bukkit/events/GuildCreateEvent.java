/*
 * Bukkit event announcing a new Guild together with the player linked to it. Both values are final
 * and set in the constructor. Listeners can read them but cannot cancel the event.
 */
package com.evvalia.products.leafguilds.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leafguilds.platform.commons.objects.Guild;

import org.bukkit.entity.Player;

public class GuildCreateEvent extends BukkitCancellableEvent {

    private final Guild guild;
    private final Player player;

    public GuildCreateEvent(Guild guild, Player player) {
        this.guild = guild;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Guild getGuild() {
        return guild;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // false is ignored. true throws IllegalArgumentException, and the message uses the fully
        // qualified class name, not the simple name that CombatEndEvent uses.
        if (cancelled)
            throw new IllegalArgumentException(this.getClass().getName() + " can't be canceled");
    }

    @Override
    public String toString() {
        // Shows the guild's name and the player's name instead of the full objects.
        return "GuildCreateEvent{" +
                "guild=" + guild.getName() +
                ", player=" + player.getName() +
                '}';
    }

}
