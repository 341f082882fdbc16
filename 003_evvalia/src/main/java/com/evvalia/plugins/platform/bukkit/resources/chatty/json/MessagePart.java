/*
 * Contract for pieces that add themselves to a FancyMessage and return one.
 */
package com.evvalia.plugins.platform.bukkit.resources.chatty.json;

import com.evvalia.plugins.platform.bukkit.resources.chatty.json.fanciful.FancyMessage;

public interface MessagePart {
    FancyMessage append(FancyMessage message);
}
