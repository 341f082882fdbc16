/*
 * Holds one LeafTagsAPI in a static field: init sets it once, and getApi and getInstance read it.
 */
package com.evvalia.products.leaftags.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafTagsAPIHolder {

    private static LeafTagsAPI api;

    public static void init(LeafTagsAPI api) {
        // A second init throws, even with the same instance; before any init, getApi returns null.
        if(LeafTagsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        LeafTagsAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return (T) PluginLoader.getPlugins().get(api.getName()).getPlatformLoader(loader);
    }

    public static LeafTagsAPI getApi() {
        return api;
    }
}
