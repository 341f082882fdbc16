// Stand-in for the EconomyPlusPlus API (not served here): only the members this project uses.
package me.antonschouten.economy.API;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

/** Keeps balances by player id in a map. */
public final class Economy {
    private static final Map<UUID, Integer> BALANCES = new ConcurrentHashMap<>();

    private Economy() {
    }

    public static void addBal(Player player, int amount) {
        BALANCES.merge(player.getUniqueId(), amount, Integer::sum);
    }

    public static void removeBal(Player player, int amount) {
        BALANCES.merge(player.getUniqueId(), -amount, Integer::sum);
    }

    public static int getBal(Player player) {
        return BALANCES.getOrDefault(player.getUniqueId(), 0);
    }
}
