/*
 * Adapts the EcoSystem/EconomyPlus balance API, registered under the name "EcoSystem" with aliases
 * for the other plugin names. Readiness is not stored: initialize and isInitialized both just
 * check that one of the three plugins is enabled, so the adapter follows those plugins being
 * enabled or disabled. Amounts are passed on as whole numbers.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import java.util.Arrays;
import java.util.List;

import me.antonschouten.economy.API.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EconomyPlusPlusEconomy implements IEconomy {

    @Override
    public String getName() {
        return "EcoSystem";
    }

    @Override
    public boolean isCash() {
        return false;
    }

    @Override
    public boolean initialize() {
        return isPluginEnabled();
    }

    @Override
    public boolean isInitialized() {
        return isPluginEnabled();
    }

    @Override
    public void add(Player player, double amount) {
        if (!isInitialized()) return;

        // Fractional amounts are truncated toward zero first, so adding 2.9 adds 2.
        Economy.addBal(player, toIntAmount(amount));
    }

    @Override
    public void remove(Player player, double amount) {
        if (!isInitialized()) return;

        Economy.removeBal(player, toIntAmount(amount));
    }

    @Override
    public boolean has(Player player, double amount) {
        if (!isInitialized()) return false;

        // Compares against the full double, so with a balance of 2, has(p, 2.5) is false even
        // though remove(p, 2.5) would take only 2.
        return Economy.getBal(player) >= amount;
    }

    @Override
    public double get(Player player) {
        if (!isInitialized()) return 0;

        return Economy.getBal(player);
    }

    @Override
    public List<String> getAliases() {
        return Arrays.asList("economyplus", "economyplusplus", "economy++");
    }

    private boolean isPluginEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("EcoSystem")
                || Bukkit.getPluginManager().isPluginEnabled("EconomyPlus")
                || Bukkit.getPluginManager().isPluginEnabled("EconomyPlusPlus");
    }

    /**
     * NaN and infinities map to 0, and out-of-range values clamp; for example, 5e9 becomes
     * 2147483647 and -3.7 becomes -3.
     */
    private int toIntAmount(double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount)) return 0;
        if (amount > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (amount < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) amount;
    }
}
