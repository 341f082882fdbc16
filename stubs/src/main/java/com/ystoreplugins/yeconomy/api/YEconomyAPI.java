// Stand-in for the yEconomy API (not served here): only the members this project uses.
package com.ystoreplugins.yeconomy.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps balances by player name in a map. */
public final class YEconomyAPI {
    private static final Map<String, Double> BALANCES = new ConcurrentHashMap<>();

    private YEconomyAPI() {
    }

    public static void deposit(String player, double amount, boolean save) {
        BALANCES.merge(player.toLowerCase(), amount, Double::sum);
    }

    public static void withdraw(String player, double amount, boolean save) {
        BALANCES.merge(player.toLowerCase(), -amount, Double::sum);
    }

    public static boolean has(String player, double amount) {
        return getBalance(player) >= amount;
    }

    public static double getBalance(String player) {
        return BALANCES.getOrDefault(player.toLowerCase(), 0D);
    }
}
