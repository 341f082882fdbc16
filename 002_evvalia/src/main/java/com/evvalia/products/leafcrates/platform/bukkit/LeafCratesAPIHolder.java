/*
 * Stores the single LeafCratesAPI behind static access: init refuses a second instance, getApi
 * returns the stored one, and getInstance looks up the plugin registered under api.getName() and
 * casts its platform loader to the caller's type.
 */
package com.evvalia.products.leafcrates.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafCratesAPIHolder {

    private static LeafCratesAPI api;

    public static void init(LeafCratesAPI api) {
        if (LeafCratesAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        // getName and getVersion run before the field is set, so if either throws, the holder
        // stays empty.
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafCratesAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return (T) ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafCratesAPI getApi() {
        return api;
    }
}
