/*
 * A hologram provider, stored by name once initialize succeeds, that lists existing holograms and
 * creates new ones.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms;

import java.util.List;

import org.bukkit.Location;

public interface IHolograms {

    String getName();

    boolean initialize();

    List<IHologram> getHolograms();

    IHologram createHologram(String id, Location location, List<String> lines);
}
