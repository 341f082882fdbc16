/*
 * Wraps the NextCash API as a cash-type economy. initialize fetches the API singleton only when
 * the NextCash plugin is enabled, and until then every operation does nothing, returns false or
 * returns 0. isInitialized only checks the stored reference, and nothing here clears it
 * afterwards.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.nextplugins.cash.api.NextCashAPI;
import com.nextplugins.cash.api.model.account.Account;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NextCashEconomy implements IEconomy {

    private NextCashAPI api;

    @Override
    public String getName() {
        return "NextCash";
    }

    @Override
    public boolean isCash() {
        return true;
    }

    @Override
    public boolean initialize() {
        try {
            if (!Bukkit.getPluginManager().isPluginEnabled(this.getName())) return false;

            this.api = NextCashAPI.getInstance();
            return true;
        } catch (Exception e) {
            // Only Exception is caught here; a LinkageError propagates to
            // EconomyAPI.tryRegisterEconomy, which catches it.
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

        // The account is looked up again on each call; a player without an account leaves
        // everything unchanged.
        Optional<Account> accountOptional = this.api.findAccountByPlayer(player);

        accountOptional.ifPresent(account -> account.depositAmount(amount));
    }

    @Override
    public void remove(Player player, double amount) {
        if (this.api == null) return;

        Optional<Account> accountOptional = this.api.findAccountByPlayer(player);

        accountOptional.ifPresent(account -> account.withdrawAmount(amount));
    }

    @Override
    public boolean has(Player player, double amount) {
        if (this.api == null) return false;

        Optional<Account> accountOptional = this.api.findAccountByPlayer(player);

        // A missing account counts as not having the amount, and get reports 0.0 for it.
        return accountOptional.map(account -> (account.getBalance() >= amount)).orElse(false);
    }

    @Override
    public double get(Player player) {
        if (this.api == null) return 0;

        Optional<Account> accountOptional = this.api.findAccountByPlayer(player);

        return accountOptional.map(Account::getBalance).orElse(0.0);
    }
}
