package com.evvalia.plugins;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;

import org.bukkit.Bukkit;

/**
 * Enum representing the different server platforms supported by EvvaLia.
 * Provides utility methods for platform detection and common operations.
 */
public enum PluginPlatform {
    /**
     * Bukkit/Spigot/Paper server platform
     */
    SPIGOT,

    /**
     * BungeeCord proxy server platform
     */
    BUNGEE,

    /**
     * Velocity proxy server platform
     */
    VELOCITY;

    /**
     * Set once by the static block below on first use of the enum. Assigning it later changes
     * every is* check.
     */
    public static PluginPlatform CURRENT;

    static {
        // Bukkit is probed first, then Velocity. BUNGEE is the fallback when neither class is
        // found, not a positive detection.
        if (PluginLoader.hasClass("org.bukkit.plugin.java.JavaPlugin"))
            CURRENT = SPIGOT;
        else if (PluginLoader.hasClass("com.velocitypowered.api.proxy.ProxyServer"))
            CURRENT = VELOCITY;
        else
            CURRENT = BUNGEE;
    }

    /**
     * Checks if the current platform is Paper (or a Paper-based forks like Folia).
     *
     * @return true if running on Paper, false otherwise
     */
    public static boolean isPaper() {
        // Also true on Folia, and either Paper marker class is enough.
        return isSpigot() && (isFolia() || PluginLoader.hasClass("io.papermc.paper.plugin.configuration.PluginMeta") || PluginLoader.hasClass("com.destroystokyo.paper.PaperConfig"));
    }

    /**
     * Checks if the current platform is Folia (Paper fork with regionized threading).
     *
     * @return true if running on Folia, false otherwise
     */
    public static boolean isFolia() {
        return isSpigot() && PluginLoader.hasClass("io.papermc.paper.threadedregions.RegionizedServer");
    }

    /**
     * Checks if the current platform is Spigot/Bukkit.
     *
     * @return true if running on Spigot/Bukkit, false otherwise
     */
    public static boolean isSpigot() {
        return CURRENT == SPIGOT;
    }

    /**
     * Checks if the current platform is BungeeCord.
     *
     * @return true if running on BungeeCord, false otherwise
     */
    public static boolean isBungee() {
        return CURRENT == BUNGEE;
    }

    /**
     * Checks if the current platform is Velocity.
     *
     * @return true if running on Velocity, false otherwise
     */
    public static boolean isVelocity() {
        return CURRENT == VELOCITY;
    }

    public static boolean isChatInteractCompatible() {
        return true;
    }

    /**
     * Same lookup as PluginLoader.getCore(), so it is null until the core registers as
     * "EvvaLia". getLoggingProvider then throws NullPointerException.
     */
    public static PluginLoader<?> getCore() {
        return PluginLoader.getPlugins().get("EvvaLia");
    }

    public static LoggingProvider getLoggingProvider() {
        return getCore().getLoggingProvider();
    }

    public static void shutdown() {
        shutdown(null);
    }

    public static void shutdown(String cause) {
        if (isSpigot()) {
            // Prints "null" when no cause is given.
            System.out.println(cause);
            Bukkit.shutdown();
        } else if (isBungee()) {
            // The no-argument stop is used for a null cause.
            if (cause == null)
                ProxyServer.getInstance().stop();
            else
                ProxyServer.getInstance().stop(cause);
        } else if (isVelocity()) {
            try {
                // If building the text component or the shutdown with a reason throws, it falls
                // back to a shutdown without a reason.
                EvvaLiaHolder.getProxy().shutdown(Component.text(cause));
            } catch (Exception ignore) {
                EvvaLiaHolder.getProxy().shutdown();
            }
        }
    }

    public static List<PlatformPlayer<?>> getPlayers() {
        return PlatformPlayer.getPlayers();
    }

    public static PlatformPlayer<?> getPlayer(String player) {
        return PlatformPlayer.getPlayer(player);
    }

    public static PlatformPlayer<?> getPlayer(UUID uuid) {
        return PlatformPlayer.getPlayer(uuid);
    }
}
