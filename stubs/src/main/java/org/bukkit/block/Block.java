// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
