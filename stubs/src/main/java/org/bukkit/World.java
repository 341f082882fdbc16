// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    List<Player> getPlayers();
}
