// Stand-in for the NextCash API (not served here): only the members this project uses.
package com.nextplugins.cash.api;

import com.nextplugins.cash.api.model.account.Account;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

public class NextCashAPI {
    private static NextCashAPI instance;

    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    /** Creating the API object makes it the instance, as enabling the real plug-in does. */
    public NextCashAPI() {
        instance = this;
    }

    public static NextCashAPI getInstance() {
        return instance;
    }

    /** A player's account is made on first look-up. */
    public Optional<Account> findAccountByPlayer(Player player) {
        return Optional.of(accounts.computeIfAbsent(player.getUniqueId(), id -> new Account()));
    }
}
