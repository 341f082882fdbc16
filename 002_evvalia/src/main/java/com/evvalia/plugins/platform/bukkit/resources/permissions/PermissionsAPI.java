/*
 * Keeps the permission bridges whose backing plugin is installed and enabled, keyed by the name
 * each bridge reports. setup scans a fixed package for IPermissions classes, creates each one and
 * registers it. getPermissionPlugin then returns one loaded bridge, so setup has to run first.
 */
package com.evvalia.plugins.platform.bukkit.resources.permissions;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

@Deprecated
public class PermissionsAPI {

    /**
     * Built with no size or expiry limits, so entries stay until they are replaced.
     */
    private static final Cache<String, IPermissions> permissionsPlugin = Caffeine.newBuilder().build();

    public static void setup() {
        // cleanUp only runs pending cache maintenance; entries from earlier runs are kept, and a
        // bridge with the same name is overwritten by put.
        permissionsPlugin.cleanUp();

        for (Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.permissions.plugins")) {
            try {
                // Names containing $ (nested and anonymous classes) are skipped; newInstance needs
                // a public no-argument constructor.
                if (!classes.getName().contains("$") && IPermissions.class.isAssignableFrom(classes)) {
                    IPermissions permission = (IPermissions) classes.newInstance();
                    Plugin plugin = Bukkit.getPluginManager().getPlugin(permission.getName());

                    if (plugin == null || !plugin.isEnabled()) {
                        continue;
                    }

                    permissionsPlugin.put(permission.getName(), permission);
                    EvvaLiaHolder.getInstance().getLoggingProvider().debug("Permissions \"" + permission.getName() + "\" carregado!");
                }
            } catch (Exception e) {
                // A failing class is logged with its simple name, and the scan moves on to the
                // next class.
                EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
            }
        }
    }

    public static IPermissions getPermissionPlugin() {
        // Returns whichever entry the map view yields first, or null when nothing has loaded.
        return permissionsPlugin.asMap().values().stream().findFirst().orElse(null);
    }

    public static Cache<String, IPermissions> getPermissionsPlugin() {
        return permissionsPlugin;
    }
}
