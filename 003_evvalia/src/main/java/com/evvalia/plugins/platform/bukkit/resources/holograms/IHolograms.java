/*
 * Contract for a hologram backend, named after its Bukkit plugin, that builds IHologram instances.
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
