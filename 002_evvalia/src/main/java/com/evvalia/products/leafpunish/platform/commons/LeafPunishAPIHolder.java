/*
 * Holds the single LeafPunishAPI that LeafPunishAPI.getApi returns: init may set it only once, and
 * getInstance keys the plugin registry by the API's name and casts the platform loader it gets
 * back to the caller's type.
 */
package com.evvalia.products.leafpunish.platform.commons;

import com.evvalia.plugins.PluginLoader;

public class LeafPunishAPIHolder {

    private static LeafPunishAPI api;

    public static void init(LeafPunishAPI api) {
        if (LeafPunishAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        // Logging runs before assignment, so this relies on getName and getVersion being
        // overridden.
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafPunishAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return (T) ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafPunishAPI getApi() {
        return api;
    }
}
