// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
package de.oliver.fancynpcs.api.events;

import de.oliver.fancynpcs.api.Npc;
import de.oliver.fancynpcs.api.actions.ActionTrigger;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class NpcInteractEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Npc npc;
    private final Player player;
    private final ActionTrigger interactionType;

    public NpcInteractEvent(Npc npc, Player player, ActionTrigger interactionType) {
        this.npc = npc;
        this.player = player;
        this.interactionType = interactionType;
    }

    public Npc getNpc() { return npc; }
    public Player getPlayer() { return player; }
    public ActionTrigger getInteractionType() { return interactionType; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
