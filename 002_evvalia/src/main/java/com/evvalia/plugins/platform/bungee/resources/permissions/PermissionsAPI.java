/*
 * Keeps a name-keyed cache of permission adapters for the proxy. setup registers a LuckPerms
 * adapter when a plugin named "LuckPerms" is loaded, and getPermissionPlugin hands back one
 * registered adapter.
 */
package com.evvalia.plugins.platform.bungee.resources.permissions;

import com.evvalia.plugins.platform.bungee.resources.permissions.plugins.LuckPermsPermissions;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

@Deprecated
public class PermissionsAPI {

    private static final Cache<String, IPermissions> permissionsPlugin = Caffeine.newBuilder().build();

    public static void setup() {
        permissionsPlugin.cleanUp();
        Plugin plugin = ProxyServer.getInstance().getPluginManager().getPlugin("LuckPerms");
        if(plugin != null) {
            LuckPermsPermissions permission = new LuckPermsPermissions();
            permissionsPlugin.put(permission.getName(), permission);
        }
    }

    /**
     * Call setup first. Before that, or when LuckPerms is not loaded, the cache is empty and this
     * returns null.
     */
    public static IPermissions getPermissionPlugin() {
        return PermissionsAPI.getPermissionsPlugin()
                .asMap().values().stream().findFirst()
                .orElse(null);
    }

    public static Cache<String, IPermissions> getPermissionsPlugin() {
        return permissionsPlugin;
    }
}
