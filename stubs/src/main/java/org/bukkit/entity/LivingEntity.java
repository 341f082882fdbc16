// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    double getEyeHeight();

    Player getKiller();
}
