// Stand-in for the HolographicDisplays API (not served here): only the members this project uses.
package me.filoghost.holographicdisplays.api.internal;

import me.filoghost.holographicdisplays.api.HolographicDisplaysAPI;
import org.bukkit.plugin.Plugin;

/** The settable implementation that HolographicDisplaysAPI.get hands on to. */
public abstract class HolographicDisplaysAPIProvider {
    private static HolographicDisplaysAPIProvider implementation;

    public static void setImplementation(HolographicDisplaysAPIProvider provider) {
        implementation = provider;
    }

    public static HolographicDisplaysAPIProvider getImplementation() {
        if (implementation == null) {
            throw new IllegalStateException("HolographicDisplays is not loaded");
        }
        return implementation;
    }

    public abstract HolographicDisplaysAPI getHolographicDisplaysAPI(Plugin plugin);
}
