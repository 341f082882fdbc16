// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
// Keeps the registered NPCs by name.
package de.oliver.fancynpcs.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NpcManager {
    private final Map<String, Npc> npcs = new ConcurrentHashMap<>();

    public void registerNpc(Npc npc) {
        npcs.put(npc.getData().getName(), npc);
    }

    public void removeNpc(Npc npc) {
        npcs.remove(npc.getData().getName(), npc);
    }

    public Npc getNpc(String name) {
        return npcs.get(name);
    }
}
