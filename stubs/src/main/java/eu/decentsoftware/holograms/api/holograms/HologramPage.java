// Stand-in for the DecentHolograms API (not served here): only the members this project uses.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class HologramPage {
    /** Vertical gap between two lines. */
    private static final double LINE_HEIGHT = 0.3;

    private final Hologram parent;
    private final List<HologramLine> lines = new ArrayList<>();

    public HologramPage(Hologram parent) {
        this.parent = parent;
    }

    /** Where a line appended now would go: one line height below the previous one. */
    public Location getNextLineLocation() {
        Location base = parent.getLocation();
        double y = base.getY() - lines.size() * LINE_HEIGHT;
        return new Location(base.getWorld(), base.getX(), y, base.getZ(), base.getYaw(), base.getPitch());
    }

    public boolean addLine(HologramLine line) {
        return lines.add(line);
    }

    public List<HologramLine> getLines() {
        return lines;
    }
}
