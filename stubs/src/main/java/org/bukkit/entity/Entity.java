// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;

public interface Entity extends CommandSender {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    boolean isDead();

    boolean hasMetadata(String key);

    List<MetadataValue> getMetadata(String key);
}
