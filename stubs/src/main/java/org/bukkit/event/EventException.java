// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
