/*
 * Chat event whose message can be changed. A listener can replace the text, and the caller reads
 * the final value from the event that callEvent returns.
 */
package com.evvalia.plugins.platform.universal.events;

import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

public class UniversalPlayerChatEvent extends UniversalEvent {
    private final UniversalPlayer<?> player;
    private String message;

    public UniversalPlayerChatEvent(UniversalPlayer<?> player, String message) {
        this.player = player;
        this.message = message;
    }

    public UniversalPlayer<?> getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The new message is not checked, so null is stored as given.
     */
    public void setMessage(String msg) {
        this.message = msg;
    }
}
