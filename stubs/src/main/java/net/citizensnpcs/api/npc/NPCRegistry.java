// Stand-in for the Citizens API (another plug-in, not served here): only the members this project uses.
// Keeps the NPCs created until each is destroyed.
package net.citizensnpcs.api.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.entity.EntityType;

public class NPCRegistry {
    private final AtomicInteger nextId = new AtomicInteger();
    final Map<Integer, NPC> npcs = new ConcurrentHashMap<>();

    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(this, nextId.getAndIncrement(), type, name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }
}
