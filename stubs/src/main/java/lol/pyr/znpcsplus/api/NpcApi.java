// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api;

import lol.pyr.znpcsplus.api.npc.NpcRegistry;
import lol.pyr.znpcsplus.api.npc.NpcTypeRegistry;

public class NpcApi {
    private final NpcRegistry npcRegistry = new NpcRegistry();
    private final NpcTypeRegistry npcTypeRegistry = new NpcTypeRegistry();

    public NpcRegistry getNpcRegistry() { return npcRegistry; }
    public NpcTypeRegistry getNpcTypeRegistry() { return npcTypeRegistry; }
}
