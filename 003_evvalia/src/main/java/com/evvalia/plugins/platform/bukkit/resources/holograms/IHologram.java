/*
 * Contract for one hologram: its id, position and text lines, plus appending, moving and removing
 * it.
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
