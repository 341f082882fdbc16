// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LivingEntity extends Entity {
    double getEyeHeight();

    Location getEyeLocation();

    Player getKiller();
}
