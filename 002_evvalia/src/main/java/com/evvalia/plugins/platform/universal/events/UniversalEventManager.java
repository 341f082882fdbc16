/*
 * Holds one static, process-wide list of listeners. callEvent hands an event to them in
 * registration order, stops at the first listener that cancels it, and returns the same event so
 * the caller can read any changes.
 */
package com.evvalia.plugins.platform.universal.events;

import java.util.ArrayList;
import java.util.List;

public class UniversalEventManager {
    private static final List<UniversalListener> listeners = new ArrayList<>();

    public static void register(UniversalListener listener) {
        listeners.add(listener);
    }

    /**
     * Registering the same listener twice means it is called twice, because the list does not
     * remove duplicates.
     */
    public static <T extends UniversalEvent> T callEvent(T event) {
        for (UniversalListener listener : listeners) {
            listener.onUniversalEvent(event);
            if (event.isCancelled())
                break;
        }

        return event;
    }
}
