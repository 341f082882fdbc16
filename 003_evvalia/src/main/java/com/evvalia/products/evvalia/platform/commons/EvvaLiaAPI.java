/*
 * Keeps a static list of callbacks and passes a plugin id to each of them, in registration order.
 */
package com.evvalia.products.evvalia.platform.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EvvaLiaAPI {
    private static final List<Consumer<String>> consumers = new ArrayList<>();

    public static void onPluginInitialize(Consumer<String> consumer) {
        // Skips a consumer that is already registered (by equals), so it runs once per call.
        if (!consumers.contains(consumer))
            consumers.add(consumer);
    }

    @Deprecated
    public static void callConsumer(String pluginId) {
        for (Consumer<String> consumer : consumers)
            consumer.accept(pluginId);
    }
}
