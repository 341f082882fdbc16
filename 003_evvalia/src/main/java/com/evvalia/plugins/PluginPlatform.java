/*
 * Detects the server platform once, at class load, by probing for known platform classes. Console
 * sender lookup, the platform checks and the interactive chat check all branch on that stored
 * result.
 */
package com.evvalia.plugins;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

import net.md_5.bungee.api.ProxyServer;

import org.bukkit.Bukkit;

public enum PluginPlatform {

    SPIGOT,
    BUNGEE,
    VELOCITY;
    ;

    public static PluginPlatform CURRENT;

    static {
        // Order matters: a Bukkit class wins over a Velocity class, and BUNGEE is the fallback
        // whenever neither is found, with no check for Bungee classes.
        if (PluginLoader.hasClass("org.bukkit.plugin.java.JavaPlugin")) {
            CURRENT = SPIGOT;
        } else if (PluginLoader.hasClass("com.velocitypowered.api.proxy.ProxyServer")) {
            CURRENT = VELOCITY;
        } else {
            CURRENT = BUNGEE;
        }
    }

    /**
     * The argument only fixes T for the unchecked cast and its value is never read. T must match
     * the platform's console sender type, or a ClassCastException surfaces where the result is
     * used.
     */
    public static <T> T getCommandSender(T type) {
        if (CURRENT == SPIGOT) return (T) Bukkit.getConsoleSender();
        if (CURRENT == VELOCITY) return (T) EvvaLiaHolder.getProxy().getConsoleCommandSource();
        return (T) ProxyServer.getInstance().getConsole();
    }

    public static boolean isSpigot() {
        return CURRENT == SPIGOT;
    }

    public static boolean isBungee() {
        return CURRENT == BUNGEE;
    }

    public static boolean isVelocity() {
        return CURRENT == VELOCITY;
    }

    public static boolean isChatInteractCompatible() {
        return true;
    }

    @Deprecated
    public static boolean isChattyCompatible() {
        return isChattyCompatible(false);
    }

    @Deprecated
    public static boolean isChattyCompatible(boolean warn) {
        if (isSpigot()) {
            BukkitVersion version = BukkitVersion.getCurrentVersion();
            // Up to 1.19, only 1.7 and older are refused.
            if (version.isLowerOrEqual(BukkitVersion.v1_19)) {
                if (version.isLowerOrEqual(BukkitVersion.v1_7)) {
                    if (warn)
                        getLoggingProvider().warn("Interactive chats are not available for " + BukkitVersion.getBukkitVersion() + " (requires 1.8.8 or higher)");
                    return false;
                }
                return true;
            } else {
                String v = BukkitVersion.getBukkitVersion();
                // Parses the version string's last character as a digit. A string ending in "3"
                // gives 3, which passes below 1.21, while one ending in "4" fails.
                int lastChar = Integer.parseInt(v.split("")[v.length() - 1]);
                if (lastChar < 4 && !BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_21)) {
                    return true;
                }

                if (warn)
                    getLoggingProvider().warn("Interactive chats are not available for " + BukkitVersion.getBukkitVersion() + " (requires 1.20.3 or lower)");

                return false;
            }
        }
        // Non-Spigot platforms always report compatible.
        return true;
    }

    public static PluginLoader<?> getCore() {
        return PluginLoader.getPlugins().get("EvvaLia");
    }

    public static LoggingProvider getLoggingProvider() {
        // Throws NullPointerException if no plugin named "EvvaLia" is registered.
        return getCore().getLoggingProvider();
    }
}
