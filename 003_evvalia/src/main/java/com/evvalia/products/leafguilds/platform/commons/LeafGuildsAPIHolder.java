/*
 * Stores the one guild API implementation in a static field that init sets once and getApi reads,
 * giving null before init.
 */
package com.evvalia.products.leafguilds.platform.commons;

import com.evvalia.plugins.PluginLoader;

public class LeafGuildsAPIHolder {
    private static LeafGuildsAPI api;

    public static void init(LeafGuildsAPI api) {
        // A second init call throws, even when it passes the same object.
        if (LeafGuildsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }

        LeafGuildsAPIHolder.api = api;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<?> loader) {
        return (T) PluginLoader.getPlugins().get(api.getName()).getPlatformLoader(loader);
    }

    public static LeafGuildsAPI getApi() {
        return api;
    }
}
