// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api.hologram;

import me.filoghost.holographicdisplays.api.Position;
import org.bukkit.Location;

public interface Hologram {
    HologramLines getLines();

    VisibilitySettings getVisibilitySettings();

    Position getPosition();

    void setPosition(Location location);

    boolean isDeleted();

    void delete();
}
