// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();

    public enum Result {
        DENY
    }
}
