/*
 * Adapter over an integer points plugin, marked as cash. initialize() fetches the plugin's API
 * object, and the operations address players by UUID.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;

public class PlayerPointsEconomy implements IEconomy {

  private PlayerPointsAPI api;

  @Override
  public boolean initialize() {
    try {
      // Any exception from the lookup is caught below, logged, and turned into false.
      api = PlayerPoints.getPlugin(PlayerPoints.class).getAPI();
      return true;
    } catch (Exception e) {
      EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + getName() + "\" economy: " + e);
    }
    return false;
  }

  @Override
  public boolean isInitialized() {
    return api != null;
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
    // Points are whole numbers; intValue() truncates toward zero, so 3.9 gives 3 and -3.9 gives
    // -3.
    api.give(player.getUniqueId(), Double.valueOf(amount).intValue());
  }

  @Override
  public void remove(Player player, double amount) {
    api.take(player.getUniqueId(), Double.valueOf(amount).intValue());
  }

  @Override
  public boolean has(Player player, double amount) {
    // Compares as doubles, so holding 10 points fails has(10.5).
    return (double) api.look(player.getUniqueId()) - amount >= 0d;
  }

  @Override
  public double get(Player player) {
    // Round-trips the int through its decimal string, which leaves the value unchanged.
    return Double.parseDouble(String.valueOf(api.look(player.getUniqueId())));
  }

}
