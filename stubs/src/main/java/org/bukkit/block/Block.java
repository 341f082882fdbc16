// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
