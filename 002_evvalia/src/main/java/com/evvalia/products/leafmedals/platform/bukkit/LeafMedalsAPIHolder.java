/*
 * Holds the one LeafMedalsAPI instance: init may run only once and logs the instance's name and
 * version, and getInstance depends on it, keying the plugin registry by that name.
 */
package com.evvalia.products.leafmedals.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafMedalsAPIHolder {

    private static LeafMedalsAPI api;

    public static void init(LeafMedalsAPI api) {
        // Re-initialising throws IllegalArgumentException and keeps the earlier instance.
        if (LeafMedalsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafMedalsAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafMedalsAPI getApi() {
        return api;
    }
}
