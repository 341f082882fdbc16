/*
 * Keeps a static registry of available permission backends keyed by backend name. setup fills it
 * with a LuckPerms backend when that plugin is installed, and getPermissionPlugin hands out the
 * first registered entry. setup must run before lookups, or the lookup returns null.
 */
package com.evvalia.plugins.platform.bungee.resources.permissions;

import com.evvalia.plugins.platform.bungee.resources.permissions.plugins.LuckPermsPermissions;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class PermissionsAPI {

    private static final Cache<String, IPermissions> permissionsPlugin = Caffeine.newBuilder().build();

    public static void setup() {
        final Cache<String, IPermissions> permissionsPlugin = getPermissionsPlugin();
        permissionsPlugin.cleanUp();

        // Registration depends only on the plugin being present; setup does not call initialize,
        // because getPrimaryGroup fetches the API itself.
        Plugin plugin = ProxyServer.getInstance().getPluginManager().getPlugin("LuckPerms");

        if (plugin != null) {
            LuckPermsPermissions permission = new LuckPermsPermissions();
            // Keyed by getName, so a repeated setup replaces the same entry rather than adding a
            // second one.
            permissionsPlugin.put(permission.getName(), permission);
        }
    }

    public static IPermissions getPermissionPlugin() {
        // With at most one backend registered this is that backend; an empty registry yields null.
        return getPermissionsPlugin().asMap().values().stream().findFirst().orElse(null);
    }

    public static Cache<String, IPermissions> getPermissionsPlugin() {
        return permissionsPlugin;
    }
}
