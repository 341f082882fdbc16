// Stand-in for the SimpleClans API (not served here): the clan that the clan events below carry.
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import org.bukkit.event.Event;

public abstract class ClanEvent extends Event {
    private final Clan clan;

    protected ClanEvent(Clan clan) {
        this.clan = clan;
    }

    public Clan getClan() {
        return clan;
    }
}
