/*
 * Wraps NextEconomy's account storage as a non-cash economy. initialize stores the plugin
 * singleton once the plugin is enabled; each later call looks up the player's account and does
 * nothing, returns false or returns 0 when none is found.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.nextplugins.economy.NextEconomy;
import com.nextplugins.economy.model.account.Account;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NextEconomyEconomy implements IEconomy {

    private NextEconomy api;

    @Override
    public String getName() {
        return "NextEconomy";
    }

    @Override
    public boolean isCash() {
        return false;
    }

    @Override
    public boolean initialize() {
        try {
            // A disabled plugin makes initialize return false and leaves api null, which
            // EconomyAPI treats as not ready.
            if (!Bukkit.getPluginManager().isPluginEnabled(this.getName())) return false;

            this.api = NextEconomy.getInstance();
            return true;
        } catch (Exception e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + this.getName() + "\" economy: " + e);
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        return this.api != null;
    }

    @Override
    public void add(Player player, double amount) {
        if (this.api == null) return;

        Account account = this.api.getAccountStorage().findAccount(player);

        if (account != null) {
            // Reads, adjusts and saves the balance; for example, 100 plus 25.5 stores 125.5 and
            // persists it.
            account.setBalance(account.getBalance() + amount);

            account.save();
        }
    }

    @Override
    public void remove(Player player, double amount) {
        if (this.api == null) return;

        Account account = this.api.getAccountStorage().findAccount(player);

        if (account != null) {
            // Subtracts the amount as given, so 100 minus 30 stores 70, then saves; whether the
            // player has enough is decided separately by has.
            account.setBalance(account.getBalance() - amount);

            account.save();
        }
    }

    @Override
    public boolean has(Player player, double amount) {
        if (this.api == null) return false;

        Account account = this.api.getAccountStorage().findAccount(player);

        // The comparison is delegated to the account's own hasAmount.
        if (account != null) return account.hasAmount(amount);

        return false;
    }

    @Override
    public double get(Player player) {
        if (this.api == null) return 0;

        Account account = this.api.getAccountStorage().findAccount(player);

        if (account != null) return account.getBalance();

        return 0;
    }
}
