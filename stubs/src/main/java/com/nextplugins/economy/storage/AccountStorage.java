// Stand-in for the NextEconomy API (not served here): only the members this project uses.
package com.nextplugins.economy.storage;

import com.nextplugins.economy.model.account.Account;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.OfflinePlayer;

/** Keeps the accounts in a map; a player's account is made on first look-up. */
public class AccountStorage {
    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    public Account findAccount(OfflinePlayer player) {
        return accounts.computeIfAbsent(player.getUniqueId(), id -> new Account());
    }
}
