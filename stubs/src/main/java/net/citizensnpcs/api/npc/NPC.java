// Stand-in for the Citizens API (another plug-in, not served here): only the members this project uses.
package net.citizensnpcs.api.npc;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class NPC {
    private final NPCRegistry registry;
    private final int id;
    private final EntityType type;
    private final String name;
    private Location location;

    NPC(NPCRegistry registry, int id, EntityType type, String name) {
        this.registry = registry;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public EntityType getEntityType() { return type; }
    public Location getStoredLocation() { return location; }
    public boolean isSpawned() { return location != null; }

    public boolean spawn(Location location) {
        if (location == null || isSpawned()) return false;
        this.location = location;
        return true;
    }

    public boolean despawn() {
        boolean spawned = isSpawned();
        location = null;
        return spawned;
    }

    public void destroy() {
        despawn();
        registry.npcs.remove(id);
    }
}
