/*
 * Keeps one process-wide LeafTagsAPI, set once through init, whose name is used to find its plugin
 * loader and fetch platform objects from it.
 */
package com.evvalia.products.leaftags.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafTagsAPIHolder {

    private static LeafTagsAPI api;

    public static void init(LeafTagsAPI api) {
        if (LeafTagsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }

        PluginLoader.getCore().getLoggingProvider().debug(
                "[API] " + api.getName() + " v" + api.getVersion() + ": API do plugin disponivel.");
        LeafTagsAPIHolder.api = api;
    }

    /**
     * Requires init to have run first; the plugin registered under api.getName() is cast to
     * PluginLoader, and its getPlatformLoader result for clazz is returned as the caller's T.
     */
    public static <T> T getInstance(Class<?> clazz) {
        PluginLoader leafTags = (PluginLoader) PluginLoader.getPlugins().get(api.getName());

        return leafTags.getPlatformLoader(clazz);
    }

    public static LeafTagsAPI getApi() {
        return api;
    }

}
