// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api;

import me.filoghost.holographicdisplays.api.hologram.Hologram;
import me.filoghost.holographicdisplays.api.internal.HolographicDisplaysAPIProvider;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface HolographicDisplaysAPI {
    static HolographicDisplaysAPI get(Plugin plugin) {
        return HolographicDisplaysAPIProvider.getImplementation().getHolographicDisplaysAPI(plugin);
    }

    Hologram createHologram(Location location);
}
