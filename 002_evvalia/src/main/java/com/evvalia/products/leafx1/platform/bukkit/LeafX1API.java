/*
 * Declares the API that other code uses to ask for the plugin's name, version and premium flag,
 * and whether a player is fighting and against whom. Each default method throws
 * APINotLoadedException until an implementation overrides it, while getApi and getInstance
 * delegate to LeafX1APIHolder.
 */
package com.evvalia.products.leafx1.platform.bukkit;

import com.evvalia.plugins.loader.exception.APINotLoadedException;

import org.bukkit.entity.Player;

public interface LeafX1API {

    static LeafX1API getApi() {
        return LeafX1APIHolder.getApi();
    }

    default <T> T getInstance(Class<?> loader) {
        return LeafX1APIHolder.getInstance(loader);
    }

    default String getName() {
        // getClass() is the runtime class, so the message names the implementing class rather than
        // this interface.
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isFighting(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Player getOpponent(Player player) {
        throw new APINotLoadedException(getClass().getSimpleName() + " is not loaded! Wait to use");
    }

}
