/*
 * Holds a plugin's fixed description: name, one or more product ids, database type and use flag,
 * whether it may run on Bungee, and the supported Bukkit version range. The constructors differ
 * only in whether a single product id is wrapped into a one-element array and which version bounds
 * are given; missing bounds default to v1_7 and BukkitVersion.getMaxVersion(). The legacy name is
 * the only field set after construction, through a chained setter. Platform checks ask the static
 * PluginPlatform, not this object.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;

public class PluginInfo {

    private final String pluginName;
    private final String[] productIds;
    private String legacyPluginName;

    private final DatabaseType databaseType;
    private final boolean useDatabase;
    private final boolean canBungee;
    /**
     * Default to v1_7 and getMaxVersion() when a constructor omits them; only maxVersion also
     * falls back when passed as null.
     */
    private final BukkitVersion minVersion, maxVersion;

    /**
     * Single product id with the full default range; the id becomes a one-element array, so
     * getProductIds has length 1.
     */
    public PluginInfo(String pluginName,
                      String productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee) {
        this.pluginName = pluginName;
        this.productIds = new String[]{productId};
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = BukkitVersion.v1_7;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    /**
     * minVersion is stored as given, even null; only the upper bound is defaulted.
     */
    public PluginInfo(String pluginName,
                      String productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee,
                      BukkitVersion minVersion) {
        this.pluginName = pluginName;
        this.productIds = new String[]{productId};
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = minVersion;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName,
                      String productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee,
                      BukkitVersion minVersion,
                      BukkitVersion maxVersion) {
        this.pluginName = pluginName;
        this.productIds = new String[]{productId};
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = minVersion;
        // A null upper bound falls back to getMaxVersion(), so passing (minVersion, null) spans
        // minVersion up to the newest known version.
        this.maxVersion = maxVersion == null ? BukkitVersion.getMaxVersion() : maxVersion;
    }

    public PluginInfo(String pluginName,
                      String[] productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee) {
        this.pluginName = pluginName;
        // The caller's array is stored by reference, so later changes to it show through
        // getProductIds.
        this.productIds = productId;
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = BukkitVersion.v1_7;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName,
                      String[] productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee,
                      BukkitVersion minVersion) {
        this.pluginName = pluginName;
        this.productIds = productId;
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = minVersion;
        this.maxVersion = BukkitVersion.getMaxVersion();
    }

    public PluginInfo(String pluginName,
                      String[] productId,
                      DatabaseType databaseType,
                      boolean useDatabase,
                      boolean canBungee,
                      BukkitVersion minVersion,
                      BukkitVersion maxVersion) {
        this.pluginName = pluginName;
        this.productIds = productId;
        this.databaseType = databaseType;
        this.useDatabase = useDatabase;
        this.canBungee = canBungee;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion == null ? BukkitVersion.getMaxVersion() : maxVersion;
    }

    public BukkitVersion getMinVersion() {
        return minVersion;
    }

    public BukkitVersion getMaxVersion() {
        return maxVersion;
    }

    /**
     * Answers for the running platform as PluginPlatform reports it, the same for every
     * PluginInfo.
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
     * Only the flag given at construction; isBungee reports the actual platform.
     */
    public boolean isCanBungee() {
        return canBungee;
    }

    public boolean isUseDatabase() {
        return useDatabase;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getProductIds() {
        return productIds;
    }

    /**
     * Null unless legacyPluginName was called.
     */
    public String getLegacyPluginName() {
        return legacyPluginName;
    }

    /**
     * Returns this for chaining, e.g. new PluginInfo(...).legacyPluginName(old); a later call
     * overwrites the earlier value.
     */
    public PluginInfo legacyPluginName(String oldPluginName) {
        this.legacyPluginName = oldPluginName;
        return this;
    }
}
