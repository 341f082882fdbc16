/*
 * Public entry point for combat queries on Bukkit. The static getApi delegates to
 * LeafCombatLogAPIHolder, so it returns null until LeafCombatLogAPIHolder.init has been called.
 * Every default method except getInstance throws APINotLoadedException. Only an implementation
 * that overrides those methods gives real answers, so callers should fetch the API after it has
 * been registered.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leafcombatlog.platform.bukkit.objects.Combat;

import java.util.List;

import org.bukkit.entity.Player;

public interface LeafCombatLogAPI {

    static LeafCombatLogAPI getApi() {
        return LeafCombatLogAPIHolder.getApi();
    }

    /**
     * Resolves the plugin by getName(), so on an instance that does not override getName this
     * throws APINotLoadedException.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafCombatLogAPIHolder.getInstance(loader);
    }

    default String getName() {
        // The runtime class's simple name puts the concrete type into the message.
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean inCombat(Player player) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default List<Combat> getCombats() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Combat getCombat(Player player) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

}
