// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.event;

public class HandlerList {

    public static void unregisterAll(Listener listener) {
        // Nothing to remove: this stand-in keeps no registrations (the plugin manager owns them).
    }
}
