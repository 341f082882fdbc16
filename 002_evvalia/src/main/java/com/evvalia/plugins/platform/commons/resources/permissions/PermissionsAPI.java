/*
 * Keeps a name-keyed registry of permission back ends in a Caffeine cache. setup fills it, and
 * getPermissionPlugin hands out one entry for callers to query groups and weights.
 */
package com.evvalia.plugins.platform.commons.resources.permissions;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;
import com.evvalia.plugins.platform.commons.resources.permissions.plugins.LuckPermsPermissions;

public class PermissionsAPI {

    private static final Cache<String, IPermissions> permissionsPlugin = Caffeine.newBuilder().build();

    /**
     * Setup void.
     */
    public static void setup() {
        permissionsPlugin.cleanUp();
        // Only LuckPerms is detected. Repeating setup stores a new instance under the same name,
        // replacing the old one.
        if (PluginLoader.hasPluginInServer("LuckPerms")) {
            LuckPermsPermissions permission = new LuckPermsPermissions();
            permissionsPlugin.put(permission.getName(), permission);
        }
    }

    /**
     * Gets permission plugin.
     *
     * @return the permission plugin
     */
    public static IPermissions getPermissionPlugin() {
        // Returns whichever entry the map yields first, or null when nothing was registered, for
        // example when LuckPerms is absent.
        return permissionsPlugin.asMap().values().stream().findFirst().orElse(null);
    }

    /**
     * Gets permissions plugin.
     *
     * @return the permissions plugin
     */
    public static Cache<String, IPermissions> getPermissionsPlugin() {
        return permissionsPlugin;
    }

}
