// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

// Fired by the proxy when a player chats; a denied result keeps the message from the server, a
// result with a message sends that message instead.
public final class PlayerChatEvent implements ResultedEvent<PlayerChatEvent.ChatResult> {
    private final Player player;
    private final String message;
    private ChatResult result = new ChatResult(true);

    public PlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public ChatResult getResult() {
        return result;
    }

    @Override
    public void setResult(ChatResult result) {
        this.result = result;
    }

    public static final class ChatResult implements ResultedEvent.Result {
        private final boolean allowed;
        private final String message;

        private ChatResult(boolean allowed) {
            this(allowed, null);
        }

        private ChatResult(boolean allowed, String message) {
            this.allowed = allowed;
            this.message = message;
        }

        @Override
        public boolean isAllowed() {
            return allowed;
        }

        public static ChatResult denied() {
            return new ChatResult(false);
        }

        // Allowed, with the message the server gets in place of the one typed.
        public static ChatResult message(String message) {
            return new ChatResult(true, message);
        }
    }
}
