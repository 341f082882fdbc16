// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    List<Player> getPlayers();

    Item dropItemNaturally(Location location, ItemStack item);
}
