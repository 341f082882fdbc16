package com.evvalia.plugins.platform.universal.events;

/**
 * Base of the events that UniversalEventManager hands to its listeners; a cancelled event stops
 * reaching the listeners after the one that cancelled it.
 */
public abstract class UniversalEvent {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
