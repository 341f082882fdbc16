/*
 * Separate callback interface with one method each for join, quit and chat.
 */
package com.evvalia.plugins.platform.universal.events;

import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

public interface UniversalPlayerListener {
    void onPlayerJoin(UniversalPlayer<?> player);

    void onPlayerQuit(UniversalPlayer<?> player);

    void onPlayerChat(UniversalPlayer<?> player, String message);
}
