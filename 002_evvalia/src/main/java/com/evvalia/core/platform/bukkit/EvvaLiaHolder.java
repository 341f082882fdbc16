/*
 * Static holder for the Bukkit loader and the managers shared across the plugin. init must run
 * exactly once before anything else: it stores the loader and creates the CacheManager, and the
 * getters and setters throw NullPointerException until it has. The scoreboard and nametag managers
 * can each be set once. A missing nametag manager is created on demand and can be reset through
 * shutdownNametagManager. The Adventure audience is separate: getAdventure returns null until
 * createAudience has been called.
 */
package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.bukkit.manager.CacheManager;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.nametag.NametagManager;
import com.evvalia.plugins.platform.bukkit.resources.nametag.PacketNametagManager;
import com.evvalia.plugins.platform.bukkit.resources.nametag.PacketWrapper;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardManager;
import com.evvalia.plugins.platform.commons.resources.kyori.platform.bukkit.BukkitAudiences;

public final class EvvaLiaHolder {

    private static BukkitLoader instance;

    private static CacheManager cacheManager;
    private static ScoreboardManager scoreboardManager;
    private static NametagManager nametagManager;

    private static BukkitAudiences adventure;

    public static void init(BukkitLoader instance) {
        // A second call throws instead of replacing the loader, so managers built from the first
        // loader stay consistent.
        if (EvvaLiaHolder.instance != null) {
            throw new IllegalArgumentException("Already set!");
        }

        EvvaLiaHolder.instance = instance;

        cacheManager = new CacheManager(instance);

        // Any exception from PacketWrapper.test is discarded, so init still completes with the
        // loader and cache manager set.
        try {
            PacketWrapper.test(instance);
        }catch(Exception ignored){

        }
    }

    public static BukkitLoader getInstance(){
        return instance;
    }

    public static BukkitAudiences getAdventure(){
        return adventure;
    }

    /**
     * Not called by init; a later call replaces any earlier audience.
     */
    public static void createAudience(BukkitLoader plugin){
        adventure = BukkitAudiences.create(plugin);
    }

    public static ScoreboardManager getScoreboardManager() {
        if (instance == null) {
            throw new NullPointerException("Instance is not set!");
        }

        if (scoreboardManager == null) {
            throw new NullPointerException("ScoreboardManager is not set!");
        }

        return scoreboardManager;
    }

    public static void setScoreboardManager(ScoreboardManager scoreboardManager) {
        if (instance == null) {
            throw new NullPointerException("Instance is not set!");
        }

        // Set-once: a second call throws even when the same manager is passed.
        if (EvvaLiaHolder.scoreboardManager != null) {
            throw new NullPointerException("ScoreboardManager already set!");
        }

        EvvaLiaHolder.scoreboardManager = scoreboardManager;
    }

    public static NametagManager getNametagManager() {
        if (instance == null) {
            throw new NullPointerException("Instance is not set!");
        }

        // falls back to a packet-based manager when none was set
        if (nametagManager == null) {
            nametagManager = new PacketNametagManager(EvvaLiaHolder.getInstance());
        }

        return nametagManager;
    }

    /**
     * Throws if a manager is already present, including one that getNametagManager created lazily.
     * Call this before the first get, or after shutdownNametagManager.
     */
    public static void setNametagManager(NametagManager nametagManager) {
        if (instance == null) {
            throw new NullPointerException("Instance is not set!");
        }

        if (EvvaLiaHolder.nametagManager != null) {
            throw new NullPointerException("NametagManager already set!");
        }

        EvvaLiaHolder.nametagManager = nametagManager;
    }

    /**
     * Destroys the current manager and clears the field. The next getNametagManager then builds a
     * fresh PacketNametagManager, and setNametagManager is allowed again.
     */
    public static void shutdownNametagManager() {
        if (nametagManager != null) {
            nametagManager.destroy();
            nametagManager = null;
        }
    }

    public static CacheManager getCacheManager() {
        if (instance == null) {
            throw new NullPointerException("Instance is not set!");
        }

        // cacheManager is only assigned in init, so once instance is set this branch does not
        // throw.
        if (cacheManager == null) {
            throw new NullPointerException("CacheManager is not set!");
        }

        return cacheManager;
    }

}
