// Stand-in for the FancyNpcs API (another plug-in, not served here): only the members this project uses.
package de.oliver.fancynpcs.api;

import java.util.UUID;
import org.bukkit.Location;

public class NpcData {
    private final String name;
    private final UUID creator;
    private final Location location;
    private boolean glowing;
    private boolean turnToPlayer;

    public NpcData(String name, UUID creator, Location location) {
        this.name = name;
        this.creator = creator;
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getCreator() { return creator; }
    public Location getLocation() { return location; }
    public boolean isGlowing() { return glowing; }
    public NpcData setGlowing(boolean glowing) { this.glowing = glowing; return this; }
    public boolean isTurnToPlayer() { return turnToPlayer; }
    public NpcData setTurnToPlayer(boolean turnToPlayer) { this.turnToPlayer = turnToPlayer; return this; }
}
