// Stand-in for the Vault API (not served here): only the members this project uses.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);
}
