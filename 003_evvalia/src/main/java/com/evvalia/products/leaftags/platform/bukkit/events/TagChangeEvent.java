/*
 * Cancellable event carrying a player, the Tag involved and a custom flag; all three are set by
 * the constructor and only read afterwards.
 */
package com.evvalia.products.leaftags.platform.bukkit.events;

import com.evvalia.plugins.platform.bukkit.resources.BukkitCancellableEvent;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;

import org.bukkit.entity.Player;

public class TagChangeEvent extends BukkitCancellableEvent {

    private final Player player;
    private final boolean custom;
    private Tag tag;

    public TagChangeEvent(Player player, Tag tag, boolean custom) {
        this.player = player;
        this.tag = tag;
        this.custom = custom;
    }

    public Player getPlayer() {
        return player;
    }

    public Tag getTag() {
        return tag;
    }

    public boolean isCustom() {
        return custom;
    }

    @Override
    public String toString() {
        // Calls player.getName(), so player must be non-null here; the tag is printed through its
        // own toString.
        return "TagChangeEvent{" +
                "player=" + player.getName() +
                ", custom=" + custom +
                ", tag=" + tag +
                '}';
    }

}
