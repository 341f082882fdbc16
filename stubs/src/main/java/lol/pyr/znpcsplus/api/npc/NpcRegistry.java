// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
// Keeps the NPC entries by id until deleted.
package lol.pyr.znpcsplus.api.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import lol.pyr.znpcsplus.util.NpcLocation;
import org.bukkit.World;

public class NpcRegistry {
    private final Map<String, NpcEntry> entries = new ConcurrentHashMap<>();

    public NpcEntry create(String id, World world, NpcType type, NpcLocation location) {
        if (entries.containsKey(id)) throw new IllegalArgumentException("An NPC with the id " + id + " already exists");
        NpcEntry entry = new NpcEntry(id, new Npc(world, type, location));
        entries.put(id, entry);
        return entry;
    }

    public NpcEntry getById(String id) {
        return entries.get(id);
    }

    public void delete(String id) {
        NpcEntry entry = entries.remove(id);
        if (entry != null) entry.getNpc().setEnabled(false);
    }
}
