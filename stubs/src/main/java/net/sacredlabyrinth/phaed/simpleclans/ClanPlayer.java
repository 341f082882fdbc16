// Stand-in for the SimpleClans API (not served here): only the members this project uses.
package net.sacredlabyrinth.phaed.simpleclans;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClanPlayer {
    private final UUID uniqueId;

    public ClanPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** The online player, or null when offline. */
    public Player toPlayer() {
        return Bukkit.getPlayer(uniqueId);
    }
}
