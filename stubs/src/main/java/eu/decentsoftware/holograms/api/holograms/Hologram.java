// Stand-in for the DecentHolograms API (not served here): only the members this project uses.
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class Hologram {
    private final String name;
    private final boolean saveToFile;
    private final List<HologramPage> pages = new ArrayList<>();
    private Location location;
    private boolean defaultVisibleState = true;
    private boolean enabled;
    private boolean deleted;

    public Hologram(String name, Location location, boolean saveToFile) {
        this.name = name;
        this.location = location;
        this.saveToFile = saveToFile;
        this.pages.add(new HologramPage(this));
    }

    public void setDefaultVisibleState(boolean defaultVisibleState) {
        this.defaultVisibleState = defaultVisibleState;
    }

    public HologramPage getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public void enable() {
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void delete() {
        this.enabled = false;
        this.deleted = true;
    }
}
