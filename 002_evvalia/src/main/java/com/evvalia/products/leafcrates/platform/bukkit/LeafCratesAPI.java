/*
 * Public contract of the crates plugin: getApi returns whatever LeafCratesAPIHolder stores,
 * getInstance forwards to that holder, and the other methods throw APINotLoadedException unless an
 * implementation overrides them.
 */
package com.evvalia.products.leafcrates.platform.bukkit;

import com.evvalia.plugins.loader.exception.APINotLoadedException;

public interface LeafCratesAPI {

    static LeafCratesAPI getApi() {
        return LeafCratesAPIHolder.getApi();
    }

    default <T> T getInstance(Class<?> loader) {
        return LeafCratesAPIHolder.getInstance(loader);
    }

    /**
     * LeafCratesAPIHolder.init reads getName and getVersion, so any instance passed to it must
     * override both.
     */
    default String getName() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

}
