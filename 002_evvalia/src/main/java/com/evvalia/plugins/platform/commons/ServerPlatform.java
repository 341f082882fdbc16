package com.evvalia.plugins.platform.commons;

import com.evvalia.plugins.platform.bukkit.BukkitPlatform;

/**
 * Holds the server platform that PlatformPlayer works through. BukkitPlatform answers for both
 * Bukkit and BungeeCord players.
 */
public class ServerPlatform {

    private static final IServerPlatform platform = new BukkitPlatform();

    public static IServerPlatform get() {
        return platform;
    }
}
