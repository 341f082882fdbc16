/*
 * Adapter over a points API marked as cash. initialize() reads the API's static instance field.
 * Each operation fetches the player's record from it and delegates deposit, withdraw, has or
 * points.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.ystoreplugins.ypoints.api.yPointsAPI;

import org.bukkit.entity.Player;

public class yPointsEconomy implements IEconomy {

  /**
   * Read from a static field rather than a factory call; isInitialized() is true only while it is
   * non-null.
   */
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
      api = yPointsAPI.ypointsapi;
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
  public void add(Player player, double amount) {
    // Unlike the integer points adapter, the amount is passed on as a double with no truncation.
    api.getPlayer(player).deposit(amount);
  }

  @Override
  public void remove(Player player, double amount) {
    api.getPlayer(player).withdraw(amount);
  }

  @Override
  public boolean has(Player player, double amount) {
    return api.getPlayer(player).has(amount);
  }

  @Override
  public double get(Player player) {
    return api.getPlayer(player).getPoints();
  }

}
