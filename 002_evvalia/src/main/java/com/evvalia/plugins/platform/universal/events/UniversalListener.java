/*
 * Callback that receives every event passed to UniversalEventManager.callEvent.
 */
package com.evvalia.plugins.platform.universal.events;

public interface UniversalListener {
    void onUniversalEvent(UniversalEvent event);
}
