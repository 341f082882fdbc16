// Stand-in for the SimpleClans API (not served here): only the members this project uses.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import org.bukkit.event.HandlerList;

public class PlayerKickedClanEvent extends ClanEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerKickedClanEvent(Clan clan) {
        super(clan);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
