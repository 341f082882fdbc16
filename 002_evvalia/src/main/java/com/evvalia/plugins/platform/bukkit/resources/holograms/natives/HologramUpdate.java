/*
 * Callback that the hologram's update task runs before updating each line.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.natives;

public interface HologramUpdate {
    void update();
}
