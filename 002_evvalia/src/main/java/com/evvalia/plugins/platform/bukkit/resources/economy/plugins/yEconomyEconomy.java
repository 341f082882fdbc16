/*
 * Connects the economy interface to the yEconomy plugin's static API, addressing every account by
 * the player's name. It keeps no state: initialize and isInitialized run the same check, that a
 * plugin named "yEconomy" is enabled and the API class loads, and each operation repeats that
 * check before calling the API, doing nothing or returning false or 0 when it fails.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.ystoreplugins.yeconomy.api.YEconomyAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class yEconomyEconomy implements IEconomy {

    @Override
    public String getName() {
        return "yEconomy";
    }

    @Override
    public boolean isCash() {
        return false;
    }

    @Override
    public boolean initialize() {
        try {
            // A disabled plugin returns false before the API class is even looked up.
            if (!Bukkit.getPluginManager().isPluginEnabled(getName())) {
                return false;
            }

            Class.forName("com.ystoreplugins.yeconomy.api.YEconomyAPI");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        try {
            // Evaluated again on every call, so the result follows the plugin being enabled or
            // disabled at runtime.
            if (!Bukkit.getPluginManager().isPluginEnabled(getName())) {
                return false;
            }

            Class.forName("com.ystoreplugins.yeconomy.api.YEconomyAPI");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void add(Player player, double amount) {
        if (!isInitialized()) {
            return;
        }

        YEconomyAPI.deposit(player.getName(), amount, true);
    }

    @Override
    public void remove(Player player, double amount) {
        if (!isInitialized()) {
            return;
        }

        YEconomyAPI.withdraw(player.getName(), amount, true);
    }

    @Override
    public boolean has(Player player, double amount) {
        if (!isInitialized()) {
            // Unlike the Vault bridge, an unavailable API gives false for every amount, including
            // zero.
            return false;
        }

        return YEconomyAPI.has(player.getName(), amount);
    }

    @Override
    public double get(Player player) {
        if (!isInitialized()) {
            return 0;
        }

        return YEconomyAPI.getBalance(player.getName());
    }
}
