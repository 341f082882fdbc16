/*
 * Keeps one process-wide LeafCombatLogAPI for static access: init stores it once and logs its name
 * and version, getApi returns it, and getInstance finds the plugin registered under the API's name
 * and returns its platform loader for the given class.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafCombatLogAPIHolder {

    private static LeafCombatLogAPI api;

    public static void init(LeafCombatLogAPI api) {
        // A second init throws, so the first instance stays.
        if (LeafCombatLogAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafCombatLogAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return (T) ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafCombatLogAPI getApi() {
        return api;
    }
}
