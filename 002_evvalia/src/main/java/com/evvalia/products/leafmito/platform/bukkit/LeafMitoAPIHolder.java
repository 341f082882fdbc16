/*
 * Holds the single LeafMitoAPI for static access: init stores it once after logging its name and
 * version, and getInstance uses that name to find the plugin and return its platform loader, cast
 * to the caller's type.
 */
package com.evvalia.products.leafmito.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafMitoAPIHolder {

    private static LeafMitoAPI api;

    public static void init(LeafMitoAPI api) {
        if (LeafMitoAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafMitoAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return (T) ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafMitoAPI getApi() {
        return api;
    }
}
