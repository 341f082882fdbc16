package com.evvalia.products.leafpunish.platform.commons;

import com.evvalia.plugins.PluginLoader;

/**
 * This class holds a single process-wide LeafPunishAPI that can be set once and is never cleared.
 */
public class LeafPunishAPIHolder {
    private static LeafPunishAPI api;

    /**
     * Sets the api instance to the given one.
     *
     * @param api The LeafPunishAPI instance to set.
     * @throws IllegalArgumentException if api already set
     */
    public static void init(final LeafPunishAPI api) {
        // A second init is rejected even when it passes the same instance. Passing null leaves the
        // slot open for a later init.
        if (LeafPunishAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }

        LeafPunishAPIHolder.api = api;
    }

    /**
     * Gets the platform loader of this plugin for a given class.
     *
     * @param loader The class of the loader to get.
     * @param <T>    The type of the loader to get.
     * @return The platform loader for the given class.
     */
    public static <T> T getInstance(final Class<?> loader) {
        // This throws NullPointerException before init has run, or when no plugin is registered
        // under api.getName().
        return PluginLoader.getPlugins().get(api.getName()).getPlatformLoader(loader);
    }

    /**
     * Gets the API for LeafPunish.
     *
     * @return The LeafPunishAPI instance, or null if not set.
     */
    public static LeafPunishAPI getApi() {
        return api;
    }
}
