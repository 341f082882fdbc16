/*
 * Event holding the player who quit, for dispatch through UniversalEventManager to registered
 * listeners.
 */
package com.evvalia.plugins.platform.universal.events;

import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

public class UniversalPlayerQuitEvent extends UniversalEvent {
    private final UniversalPlayer<?> player;

    public UniversalPlayerQuitEvent(UniversalPlayer<?> player) {
        this.player = player;
    }

    public UniversalPlayer<?> getPlayer() {
        return player;
    }
}
