/*
 * Finds permissions adapters by scanning a package for IPermissions classes and creating an
 * instance of each one. An adapter is cached under its name when a server plugin with that name is
 * loaded and enabled. setup must run before getPermissionPlugin, which returns one cached adapter,
 * or null when none matched.
 */
package com.evvalia.plugins.platform.bukkit.resources.permissions;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class PermissionsAPI {

    /**
     * The builder sets no size limit or expiry, so the cache works as a map keyed by plugin name.
     */
    private static final Cache<String, IPermissions> permissionsPlugin = Caffeine.newBuilder().build();

    public static void setup() {
        // cleanUp only runs pending cache maintenance and removes no entries, so a rerun
        // overwrites adapters that share a name.
        permissionsPlugin.cleanUp();
        for(Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.permissions.plugins")) {
            try {
                // Skips nested and anonymous classes (names containing "$") and classes that do
                // not implement the interface.
                if(!classes.getName().contains("$") && IPermissions.class.isAssignableFrom(classes)) {
                    // Needs an accessible no-argument constructor; a failure is logged for that
                    // class and the scan goes on.
                    IPermissions permission = (IPermissions) classes.newInstance();
                    Plugin plugin =  Bukkit.getPluginManager().getPlugin(permission.getName());
                    if(plugin != null && plugin.isEnabled()) {
                        permissionsPlugin.put(permission.getName(), permission);
                        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Permissions \"" + permission.getName() +"\" carregado!");
                    }
                }
            } catch (Exception e) {
                EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
            }
        }
    }

    public static IPermissions getPermissionPlugin() {
        // If several adapters matched, the one returned depends on the map's iteration order.
        return permissionsPlugin.asMap().values().stream().findFirst().orElse(null);
    }

    public static Cache<String, IPermissions> getPermissionsPlugin() {
        return permissionsPlugin;
    }

}
