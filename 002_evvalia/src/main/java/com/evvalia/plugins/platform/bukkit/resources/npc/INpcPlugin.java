/*
 * Contract for an NPC backend adapter, which is also a Bukkit listener; createNpc binds a new Npc
 * to this backend, whose spawn and despawn calls come back here.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.event.Listener;

public interface INpcPlugin extends Listener {
    String getName();

    boolean initialize();

    boolean isInitialized();

    boolean isSpawned(Npc npc);

    default Npc createNpc(String name) {
        return new Npc(name, this);
    }

    boolean spawnNpc(Npc npc, Location location);

    void despawnNpc(Npc npc);

    List<String> getAliases();
}
