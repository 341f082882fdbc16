/*
 * Declares the server operations a platform binding supplies: finding players by UUID or name,
 * wrapping a native object as a UniversalPlayer, expanding placeholders and running console
 * commands. The platform checks defer to PluginPlatform. get() returns whatever UniversalServer
 * currently holds, so it is null until setServer has run.
 */
package com.evvalia.plugins.platform.universal;

import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Universal server interface for interacting with the server platform.
 */
public interface IUniversalServer {

    UniversalPlayer<?> getPlayer(UUID uuid);

    UniversalPlayer<?> getPlayer(String name);

    UniversalPlayer<?> buildUniversalPlayer(Object object);

    List<UniversalPlayer<?>> getPlayers();

    String applyPlaceholders(String text);

    void runConsoleCommands(List<String> commands);

    /**
     * Wraps the varargs in a fixed-size list view and hands it to the List overload.
     */
    default void runConsoleCommands(String... commands) {
        runConsoleCommands(Arrays.asList(commands));
    }

    default boolean isSpigot() {
        return PluginPlatform.isSpigot();
    }

    default boolean isBungee() {
        return PluginPlatform.isBungee();
    }

    default boolean isVelocity() {
        return PluginPlatform.isVelocity();
    }

    static IUniversalServer get() {
        return UniversalServer.get();
    }
}
