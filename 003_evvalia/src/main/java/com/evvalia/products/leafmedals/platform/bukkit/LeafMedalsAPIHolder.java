/*
 * Same one-time static holder as the guild one, here for the medal API: init sets it once and
 * getApi reads it.
 */
package com.evvalia.products.leafmedals.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafMedalsAPIHolder {
    private static LeafMedalsAPI api;

    public static void init(LeafMedalsAPI api) {
        if (LeafMedalsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }

        LeafMedalsAPIHolder.api = api;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<?> loader) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result.
        return (T) PluginLoader.getPlugins().get(api.getName()).getPlatformLoader(loader);
    }

    public static LeafMedalsAPI getApi() {
        return api;
    }
}
