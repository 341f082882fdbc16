package com.evvalia.plugins.platform.bukkit.resources.npc.natives;

import com.evvalia.plugins.platform.bukkit.resources.npc.Npc;

import org.bukkit.entity.Player;

/**
 * A player's click on an NPC, handed to the NPC's interact handler.
 */
public class NpcInteractEvent {

    private final Player player;
    private final Npc npc;
    private final boolean rightClick;

    public NpcInteractEvent(Player player, Npc npc, boolean rightClick) {
        this.player = player;
        this.npc = npc;
        this.rightClick = rightClick;
    }

    public Player getPlayer() {
        return player;
    }

    public Npc getNpc() {
        return npc;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
