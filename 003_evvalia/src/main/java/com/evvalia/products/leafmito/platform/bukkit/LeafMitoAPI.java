/*
 * Defines the public API of the mito plugin: a static accessor returns the instance stored in
 * LeafMitoAPIHolder, and instance lookups go through that holder. Every getter and the setter
 * default to throwing APINotLoadedException, so a caller gets that exception, not a null, unless
 * an implementation overrides the method.
 */
package com.evvalia.products.leafmito.platform.bukkit;

import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.loader.exception.APINotLoadedException;

import java.util.UUID;

import org.bukkit.Location;

public interface LeafMitoAPI {

    static LeafMitoAPI getApi() {
        // Returns null until LeafMitoAPIHolder.init has run.
        return LeafMitoAPIHolder.getApi();
    }

    default <T> T getInstance(Class<?> loaderClass) {
        return LeafMitoAPIHolder.getInstance(loaderClass);
    }

    /* Getters */
    default String getName() {
        // The message names the runtime class of the object, not this interface.
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default User getCurrentMito() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default int getTimes(UUID mito) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Location getNPCLocation() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }
    
    default void setCurrentMito(UUID newMito) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

}
