// Stand-in for the ExcellentEconomy API (not served here): only the members this project uses.
package su.nightexpress.excellenteconomy.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;
import su.nightexpress.excellenteconomy.api.currency.Currency;

/** Keeps each player's balance per currency id in maps; balances never go below zero. */
public class ExcellentEconomyAPI {
    private static final Map<String, Currency> currencies = new ConcurrentHashMap<>();
    private static final Map<String, Map<UUID, Double>> balances = new ConcurrentHashMap<>();

    /** Every non-blank id names a currency here; ids are lower case. Blank or null gives null. */
    public static Currency getCurrency(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return currencies.computeIfAbsent(id.trim().toLowerCase(Locale.ROOT), Currency::new);
    }

    public static double getBalance(Player player, Currency currency) {
        return accounts(currency).getOrDefault(player.getUniqueId(), 0.0);
    }

    public static void addBalance(Player player, Currency currency, double amount) {
        accounts(currency).merge(player.getUniqueId(), Math.max(0, amount), Double::sum);
    }

    public static void removeBalance(Player player, Currency currency, double amount) {
        accounts(currency).compute(player.getUniqueId(),
                (id, balance) -> Math.max(0, (balance == null ? 0 : balance) - Math.max(0, amount)));
    }

    private static Map<UUID, Double> accounts(Currency currency) {
        return balances.computeIfAbsent(currency.getId(), id -> new ConcurrentHashMap<>());
    }
}
