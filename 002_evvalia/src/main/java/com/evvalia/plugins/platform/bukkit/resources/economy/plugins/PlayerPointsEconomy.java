/*
 * Exposes PlayerPoints as a cash economy addressed by player UUID. initialize takes the API from
 * the enabled PlayerPoints plugin; until that succeeds the reference stays null and every call
 * returns early.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerPointsEconomy implements IEconomy {

    private PlayerPointsAPI api;

    @Override
    public boolean initialize() {
        try {
            if (!Bukkit.getPluginManager().isPluginEnabled(this.getName())) return false;

            this.api = PlayerPoints.getPlugin(PlayerPoints.class).getAPI();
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
    public String getName() {
        return "PlayerPoints";
    }

    @Override
    public boolean isCash() {
        return true;
    }

    @Override
    public void add(Player player, double amount) {
        if (this.api == null) return;

        // intValue truncates toward zero, so 10.9 gives 10 points and -1.5 gives -1.
        this.api.give(player.getUniqueId(), ((Double) amount).intValue());
    }

    @Override
    public void remove(Player player, double amount) {
        if (this.api == null) return;

        this.api.take(player.getUniqueId(), ((Double) amount).intValue());
    }

    @Override
    public boolean has(Player player, double amount) {
        if (this.api == null) return false;

        // Compares against the unrounded amount: with 10 points, has(p, 10.5) is false even though
        // remove would take only 10.
        return (this.api.look(player.getUniqueId()) - amount) >= 0;
    }

    @Override
    public double get(Player player) {
        if (this.api == null) return 0;

        // Converts the looked-up balance to a double through its string form, so 250 becomes
        // 250.0.
        return Double.parseDouble(String.valueOf(this.api.look(player.getUniqueId())));
    }
}
