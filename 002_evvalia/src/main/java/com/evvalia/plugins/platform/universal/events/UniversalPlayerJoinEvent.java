/*
 * Event holding the player who joined, for dispatch through UniversalEventManager to registered
 * listeners.
 */
package com.evvalia.plugins.platform.universal.events;

import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

public class UniversalPlayerJoinEvent extends UniversalEvent {
    private final UniversalPlayer<?> player;

    public UniversalPlayerJoinEvent(UniversalPlayer<?> player) {
        this.player = player;
    }

    public UniversalPlayer<?> getPlayer() {
        return player;
    }
}
