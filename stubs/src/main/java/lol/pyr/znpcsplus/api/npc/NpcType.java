// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
package lol.pyr.znpcsplus.api.npc;

public class NpcType {
    private final String name;

    NpcType(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
