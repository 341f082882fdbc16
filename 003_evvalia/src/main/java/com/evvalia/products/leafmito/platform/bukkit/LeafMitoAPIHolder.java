/*
 * Holds the one LeafMitoAPI set by init and resolves platform loaders from the plugin registry,
 * keyed by that API's name.
 */
package com.evvalia.products.leafmito.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafMitoAPIHolder {

    private static LeafMitoAPI api;

    public static void init(LeafMitoAPI api) {
        // Only the first init takes effect; any later call throws.
        if (LeafMitoAPIHolder.api != null)
            throw new IllegalArgumentException("Already set!");

        LeafMitoAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loaderClass) {
        // Requires init to have run first, because the registry key comes from api.getName().
        PluginLoader loader = PluginLoader.getPlugins().get(api.getName());

        return loader.getPlatformLoader(loaderClass);
    }

    public static LeafMitoAPI getApi() {
        return api;
    }

}
