// Stand-in for the ZNPCsPlus API (another plug-in, not served here): only the members this project uses.
// An enabled NPC is shown to the players.
package lol.pyr.znpcsplus.api.npc;

import lol.pyr.znpcsplus.util.NpcLocation;
import org.bukkit.World;

public class Npc {
    private final World world;
    private final NpcType type;
    private final NpcLocation location;
    private boolean enabled;

    Npc(World world, NpcType type, NpcLocation location) {
        this.world = world;
        this.type = type;
        this.location = location;
    }

    public World getWorld() { return world; }
    public NpcType getType() { return type; }
    public NpcLocation getLocation() { return location; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
