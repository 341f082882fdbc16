package com.evvalia.plugins.platform.bukkit.resources.chatty.json.fanciful;

/**
 * A chat message that {@link com.evvalia.plugins.platform.bukkit.resources.chatty.json.MessagePart}
 * pieces are appended to. Nothing in the project builds or sends one yet, so it holds no content.
 */
public class FancyMessage {
}
