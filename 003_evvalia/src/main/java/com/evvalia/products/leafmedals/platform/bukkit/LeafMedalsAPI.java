/*
 * Defines the medal plugin's public entry point, reached through getApi, which returns whatever
 * LeafMedalsAPIHolder.init stored, or null before init runs. The core methods throw
 * APINotLoadedException until an implementation overrides them. getMedal,
 * getCurrentMedalsIcons(Player) and getCurrentMedal are built on those core methods, so they throw
 * the same way when the methods they call are not overridden.
 */
package com.evvalia.products.leafmedals.platform.bukkit;

import com.evvalia.plugins.loader.exception.APINotLoadedException;
import com.evvalia.products.leafmedals.platform.bukkit.objects.CurrentMedal;
import com.evvalia.products.leafmedals.platform.bukkit.objects.Medal;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface LeafMedalsAPI {
    static LeafMedalsAPI getApi() {
        return LeafMedalsAPIHolder.getApi();
    }

    /**
     * Resolves through the holder, which needs getName to be overridden.
     */
    default <T> T getInstance(Class<?> loader) {
        return LeafMedalsAPIHolder.getInstance(loader);
    }

    default String getName() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getVersion() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default boolean isPremium() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default List<Medal> getMedals() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default Medal getMedal(String name) {
        // Scans getMedals and returns a medal whose matchs accepts the name, or null when none
        // does. When several medals match, which one comes back is not fixed.
        return getMedals().stream().filter(m -> m.matchs(name)).findAny().orElse(null);
    }

    default int getMaxMedals() {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getCurrentMedalsIcons(Player player, boolean space) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default String getCurrentMedalsIcons(Player player) {
        return getCurrentMedalsIcons(player, false);
    }

    default HashMap<Integer, CurrentMedal> getCurrentMedals(Player player) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default HashMap<Integer, String> getLastMedalsFromDatabase(UUID uuid) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default CurrentMedal getCurrentMedal(Player player, int slot) {
        // Looks the slot up in the map, so an unused slot gives null rather than an exception.
        return getCurrentMedals(player).get(slot);
    }

    default void setMedal(Player player, int slot, Medal medal) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }

    default void removeMedal(Player player, int slot) {
        throw new APINotLoadedException(this.getClass().getSimpleName() + " is not loaded! Wait to use");
    }
}
