// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api.npc;

public class NpcEntry {
    private final String id;
    private final Npc npc;

    NpcEntry(String id, Npc npc) {
        this.id = id;
        this.npc = npc;
    }

    public String getId() { return id; }
    public Npc getNpc() { return npc; }
}
