/*
 * Static facade over the PluginLoader registry: it lists plugin names, reports whether a named
 * plugin exists or is enabled, and keeps one shared list of callbacks that callConsumer hands a
 * plugin name to, in the order they were added.
 */
package com.evvalia.products.evvalia.platform.commons;

import com.evvalia.plugins.PluginLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EvvaLiaAPI {

    /**
     * Shared by every caller, and onPluginInitialize adds a consumer only if an equal one is not
     * already present.
     */
    private static final List<Consumer<String>> consumers = new ArrayList<>();

    public static List<String> getPlugins() {
        return new ArrayList<>(PluginLoader.getPlugins().keySet());
    }

    public static boolean isPluginInitialized(String name) {
        PluginLoader<?> loader = PluginLoader.getPlugin(name);
        // An unknown name yields false instead of an exception.
        if (loader == null) return false;
        return loader.isEnabled();
    }

    public static boolean hasPlugin(String name) {
        return PluginLoader.getPlugins().containsKey(name);
    }

    public static void onPluginInitialize(Consumer<String> consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    @Deprecated
    public static void callConsumer(String pluginName) {
        for (Consumer<String> consumer : consumers) {
            consumer.accept(pluginName);
        }
    }
}
