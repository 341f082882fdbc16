// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api;

import org.bukkit.Location;

public interface Position {
    Location toLocation();
}
