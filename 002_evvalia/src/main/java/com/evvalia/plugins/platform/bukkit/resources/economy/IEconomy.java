/*
 * Defines the contract for each economy adapter: a name that becomes its registry key,
 * initialization that EconomyAPI runs before caching, and balance operations on a player.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public interface IEconomy {
    String getName();
    boolean isCash();

    boolean initialize();
    boolean isInitialized();

    void add(Player player, double amount);
    void remove(Player player, double amount);
    boolean has(Player player, double amount);
    double get(Player player);

    default List<String> getAliases() {
        return new ArrayList<>();
    }
}
