/*
 * Connects the economy interface to the yPoints plugin, a currency that isCash reports as cash.
 * initialize checks that a plugin named "yPoints" is enabled and caches the API instance held in
 * yPointsAPI's static field; each operation then looks up the player's account through that
 * instance. While the cached instance is null, add and remove do nothing, has gives false and get
 * gives 0.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.ystoreplugins.ypoints.api.yPointsAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class yPointsEconomy implements IEconomy {

    private yPointsAPI api;

    @Override
    public String getName() {
        return "yPoints";
    }

    @Override
    public boolean isCash() {
        return true;
    }

    @Override
    public boolean initialize() {
        try {
            if (!Bukkit.getPluginManager().isPluginEnabled(getName())) {
                return false;
            }

            // Captured once; a later change to the static field is not seen until initialize runs
            // again.
            api = yPointsAPI.ypointsapi;
            return true;
        } catch (Exception e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + getName() + "\" economy: " + e);
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        return api != null;
    }

    @Override
    public void add(Player player, double amount) {
        if (api == null) {
            return;
        }

        // The account is fetched through getPlayer on every call rather than cached.
        api.getPlayer(player).deposit(amount);
    }

    @Override
    public void remove(Player player, double amount) {
        if (api == null) {
            return;
        }

        api.getPlayer(player).withdraw(amount);
    }

    @Override
    public boolean has(Player player, double amount) {
        if (api == null) {
            return false;
        }

        return api.getPlayer(player).has(amount);
    }

    @Override
    public double get(Player player) {
        if (api == null) {
            return 0;
        }

        return api.getPlayer(player).getPoints();
    }
}
