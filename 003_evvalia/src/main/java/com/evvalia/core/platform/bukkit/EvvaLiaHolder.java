/*
 * Holds static references for the Bukkit side: the loader, the CacheManager built from it, a
 * ScoreboardManager and the BukkitAudiences. init must run first and only once, because it stores
 * the loader and creates the CacheManager at the same moment. The scoreboard manager and the
 * audiences are set separately afterwards. The two manager getters throw NullPointerException
 * until init and the matching setter have run, while getInstance and getAdventure return whatever
 * is stored, which may be null.
 */
package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.bukkit.manager.CacheManager;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardManager;
import com.evvalia.plugins.platform.commons.resources.kyori.platform.bukkit.BukkitAudiences;

public final class EvvaLiaHolder {
    private static BukkitLoader instance;
    private static CacheManager cacheManager;
    private static ScoreboardManager scoreboardManager;
    private static BukkitAudiences adventure;

    public static void init(BukkitLoader instance) {
        // A second call fails rather than replacing the loader and the CacheManager that was built
        // from it.
        if (EvvaLiaHolder.instance != null) throw new IllegalArgumentException("Already set!");
        EvvaLiaHolder.instance = instance;
        EvvaLiaHolder.cacheManager = new CacheManager(instance);
    }

    public static BukkitLoader getInstance() {
        return instance;
    }

    public static BukkitAudiences getAdventure() {
        return adventure;
    }

    /**
     * The parameter is an Object that is cast here, so a value of any other type fails with
     * ClassCastException; null is accepted and clears the field.
     */
    public static void setAdventure(Object adventure) {
        EvvaLiaHolder.adventure = (BukkitAudiences) adventure;
    }

    public static ScoreboardManager getScoreboardManager() {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        if (scoreboardManager == null) throw new NullPointerException("ScoreboardManager is not set!");
        return scoreboardManager;
    }

    public static void setScoreboardManager(ScoreboardManager scoreboardManager) {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        // The manager can be set only once; a second call is rejected, using the same exception
        // type as the unset checks.
        if (EvvaLiaHolder.scoreboardManager != null) throw new NullPointerException("ScoreboardManager already set!");
        EvvaLiaHolder.scoreboardManager = scoreboardManager;
    }

    public static CacheManager getCacheManager() {
        if (instance == null) throw new NullPointerException("Instance is not set!");
        if (cacheManager == null) throw new NullPointerException("CacheManager is not set!");
        return cacheManager;
    }
}
