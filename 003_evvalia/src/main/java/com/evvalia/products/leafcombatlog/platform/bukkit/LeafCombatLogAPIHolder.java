/*
 * Static single-slot store for the API instance. init may set it only once and throws
 * IllegalArgumentException on any later call. getApi returns the stored instance, or null before
 * init.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafCombatLogAPIHolder {

    private static LeafCombatLogAPI api;

    public static void init(LeafCombatLogAPI api) {
        if (LeafCombatLogAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        LeafCombatLogAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        // The plugin map is keyed by the stored API's name.
        return ((PluginLoader) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafCombatLogAPI getApi() {
        return api;
    }

}
