// Stand-in for the DecentHolograms API (not served here): only the members this project uses.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class HologramPage {
    private static final double LINE_HEIGHT = 0.3;
    private final Hologram parent;
    private final List<HologramLine> lines = new ArrayList<>();

    public HologramPage(Hologram parent) {
        this.parent = parent;
    }

    public Location getNextLineLocation() {
        Location base = parent.getLocation();
        return new Location(base.getWorld(), base.getX(), base.getY() - LINE_HEIGHT * lines.size(), base.getZ(), base.getYaw(), base.getPitch());
    }

    public void addLine(HologramLine line) {
        lines.add(line);
    }
}
