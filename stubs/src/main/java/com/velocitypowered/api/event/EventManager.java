// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

public interface EventManager {
    <E> CompletableFuture<E> fire(E event);

    void register(Object plugin, Object listener);

    void unregisterListeners(Object plugin);
}
