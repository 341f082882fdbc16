package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;
import su.nightexpress.excellenteconomy.api.currency.Currency;

/**
 * One ExcellentEconomy currency, looked up as "excellenteconomy:&lt;currency id&gt;". The static
 * members touch no ExcellentEconomy class, so EconomyAPI can call them while the plugin is absent.
 */
public class ExcellentEconomyEconomy implements IEconomy {

    private static final String PROVIDER = "excellenteconomy";

    private final String currencyId;
    private Currency currency;

    /**
     * Used by EconomyAPI's package scan. It names no currency, so it never initializes and the
     * scan registers nothing; currencies come through create.
     */
    public ExcellentEconomyEconomy() {
        this(null);
    }

    private ExcellentEconomyEconomy(String currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * Whether a normalized registry key belongs to this adapter: "excellenteconomy" or
     * "excellenteconomy:&lt;currency&gt;".
     */
    public static boolean isEconomyKey(String key) {
        return key != null && (key.equals(PROVIDER) || key.startsWith(PROVIDER + ":"));
    }

    /**
     * Builds an adapter for "excellenteconomy:&lt;currency&gt;", e.g. "excellenteconomy: gems" gives
     * the "gems" currency. Any other name, or a blank currency, gives null. The adapter is not
     * initialized yet.
     */
    public static ExcellentEconomyEconomy create(String economyName) {
        if (economyName == null) return null;

        String name = economyName.trim().toLowerCase(Locale.ROOT);
        if (!name.startsWith(PROVIDER + ":")) return null;

        String id = name.substring(PROVIDER.length() + 1).trim();
        if (id.isEmpty()) return null;

        return new ExcellentEconomyEconomy(id);
    }

    @Override
    public String getName() {
        return currencyId == null ? "ExcellentEconomy" : "ExcellentEconomy:" + currencyId;
    }

    @Override
    public boolean isCash() {
        return true;
    }

    @Override
    public boolean initialize() {
        if (currencyId == null) return false;

        try {
            if (!Bukkit.getPluginManager().isPluginEnabled("ExcellentEconomy")) return false;

            // An id the plugin does not know leaves the adapter uninitialized.
            this.currency = ExcellentEconomyAPI.getCurrency(currencyId);
            return this.currency != null;
        } catch (Exception | LinkageError e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + this.getName() + "\" economy: " + e);
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        return this.currency != null;
    }

    @Override
    public void add(Player player, double amount) {
        if (this.currency == null) return;

        ExcellentEconomyAPI.addBalance(player, this.currency, amount);
    }

    @Override
    public void remove(Player player, double amount) {
        if (this.currency == null) return;

        ExcellentEconomyAPI.removeBalance(player, this.currency, amount);
    }

    @Override
    public boolean has(Player player, double amount) {
        if (this.currency == null) return false;

        return ExcellentEconomyAPI.getBalance(player, this.currency) >= amount;
    }

    @Override
    public double get(Player player) {
        if (this.currency == null) return 0;

        return ExcellentEconomyAPI.getBalance(player, this.currency);
    }
}
