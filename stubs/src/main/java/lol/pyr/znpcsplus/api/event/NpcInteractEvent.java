// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api.event;

import lol.pyr.znpcsplus.api.interaction.InteractionType;
import lol.pyr.znpcsplus.api.npc.NpcEntry;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class NpcInteractEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final NpcEntry entry;
    private final InteractionType clickType;

    public NpcInteractEvent(Player player, NpcEntry entry, InteractionType clickType) {
        this.player = player;
        this.entry = entry;
        this.clickType = clickType;
    }

    public Player getPlayer() { return player; }
    public NpcEntry getEntry() { return entry; }
    public InteractionType getClickType() { return clickType; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }
}
