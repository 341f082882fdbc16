/*
 * Describes a plugin: its name, product ids, database type and use, whether it can run on Bungee,
 * and the Bukkit version range it supports. Constructors take one id or an array, plus optional
 * bounds; omitted bounds default to v1_7 and BukkitVersion.getMaxVersion(). Platform checks are
 * not stored but asked of PluginPlatform on each call.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

@SuppressWarnings("unused")
public class PluginInfo {

    private final String pluginName;
    private final String[] productIds;
    private final DatabaseType databaseType;
    private final boolean useDatabase;
    private final boolean canBungee;
    private final BukkitVersion minVersion;
    private final BukkitVersion maxVersion;

    public PluginInfo(String pluginName, String productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee) {
        this.pluginName = pluginName;
        // A single id is wrapped in a one-element array, so getProductIds always returns an array.
        this.productIds = new String[] { productId };
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        this.minVersion = BukkitVersion.v1_7;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName, String productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee, BukkitVersion min) {
        this.pluginName = pluginName;
        this.productIds = new String[] { productId };
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        // Only the lower bound is given; the upper bound is the latest version.
        this.minVersion = min;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName, String productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee, BukkitVersion min, BukkitVersion max) {
        this.pluginName = pluginName;
        this.productIds = new String[] { productId };
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        this.minVersion = min;
        // A null max falls back to the latest version, while a null min is kept as null.
        this.maxVersion = (max == null) ? BukkitVersion.getMaxVersion() : max;
    }

    public PluginInfo(String pluginName, String[] productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee) {
        this.pluginName = pluginName;
        // The caller's array is stored without copying, so later changes to it show through
        // getProductIds.
        this.productIds = productId;
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        this.minVersion = BukkitVersion.v1_7;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName, String[] productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee, BukkitVersion min) {
        this.pluginName = pluginName;
        this.productIds = productId;
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        this.minVersion = min;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName, String[] productId, DatabaseType dbType, boolean canUseDatabase, boolean canBungee, BukkitVersion min, BukkitVersion max) {
        this.pluginName = pluginName;
        this.productIds = productId;
        this.databaseType = dbType;
        this.useDatabase = canUseDatabase;
        this.canBungee = canBungee;
        this.minVersion = min;
        this.maxVersion = (max == null) ? BukkitVersion.getMaxVersion() : max;
    }

    public BukkitVersion getMinVersion() {
        return minVersion;
    }

    public BukkitVersion getMaxVersion() {
        return maxVersion;
    }

    /**
     * Reports the running platform, not a value set at construction.
     */
    public boolean isSpigot() {
        return PluginPlatform.isSpigot();
    }
    public boolean isBungee() {
        return PluginPlatform.isBungee();
    }
    public boolean isVelocity() {
        return PluginPlatform.isVelocity();
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * Returns the canBungee value passed at construction; this is separate from isBungee, which
     * reports the current platform.
     */
    public boolean isCanBungee() {
        return canBungee;
    }

    public boolean isUseDatabase() {
        return useDatabase;
    }

    /**
     * Returns the stored array itself.
     */
    public String[] getProductIds() {
        return productIds;
    }

}
