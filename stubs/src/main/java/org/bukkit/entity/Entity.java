// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    boolean isDead();

    boolean hasMetadata(String key);
}
