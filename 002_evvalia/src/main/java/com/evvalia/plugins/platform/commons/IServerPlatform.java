package com.evvalia.plugins.platform.commons;

import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.List;
import java.util.UUID;

/**
 * Server platform that PlatformPlayer uses to find and wrap players.
 */
public interface IServerPlatform {

    PlatformPlayer<?> getPlayer(UUID uniqueId);

    PlatformPlayer<?> getPlayer(String name);

    /**
     * Wraps a platform player object, or returns null for null.
     */
    PlatformPlayer<?> buildPlatformPlayer(Object object);

    List<PlatformPlayer<?>> getPlayers();

    String applyPlaceholders(String text);

    void runConsoleCommands(List<String> commands);
}
