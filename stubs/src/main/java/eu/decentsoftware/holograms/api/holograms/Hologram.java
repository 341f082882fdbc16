// Stand-in for the DecentHolograms API (not served here): only the members this project uses.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class Hologram {
    private final String name;
    private Location location;
    private final List<HologramPage> pages = new ArrayList<>();
    private boolean defaultVisibleState;
    private boolean enabled;

    public Hologram(String name, Location location, boolean saveToFile) {
        this.name = name;
        this.location = location;
        pages.add(new HologramPage(this));
    }

    public void setDefaultVisibleState(boolean defaultVisibleState) {
        this.defaultVisibleState = defaultVisibleState;
    }

    public HologramPage getPage(int index) {
        return pages.get(index);
    }

    public void enable() {
        enabled = true;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void delete() {
        enabled = false;
        pages.clear();
    }
}
