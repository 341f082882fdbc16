/*
 * A single hologram with an id, a location and text lines that can be spawned at a location and
 * destroyed.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms;

import java.util.List;

import org.bukkit.Location;

public interface IHologram {

    String getId();

    Location getLocation();

    List<String> getLines();

    IHologram addLine(String text);

    void spawn(Location location);

    void destroy();

}
