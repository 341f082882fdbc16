// Stand-in for the DecentHolograms API (not served here): only the members this project uses.
package eu.decentsoftware.holograms.api.holograms;

import org.bukkit.Location;

public class HologramLine {
    private final HologramPage parent;
    private final Location location;
    private final String content;

    public HologramLine(HologramPage parent, Location location, String content) {
        this.parent = parent;
        this.location = location;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
