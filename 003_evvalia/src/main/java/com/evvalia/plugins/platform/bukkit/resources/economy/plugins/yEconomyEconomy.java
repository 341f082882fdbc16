/*
 * Stateless adapter over a static economy API that addresses players by name rather than UUID.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.ystoreplugins.yeconomy.api.YEconomyAPI;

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
      // Setup only checks that the API class can be loaded; a ClassNotFoundException is caught and
      // yields false.
      Class.forName("com.ystoreplugins.yeconomy.api.YEconomyAPI");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public boolean isInitialized() {
    try {
      // Same check as initialize(), so this reflects whether the class is available, not any
      // stored state.
      Class.forName("com.ystoreplugins.yeconomy.api.YEconomyAPI");
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public void add(Player player, double amount) {
    // Each call passes the player's name, not the Player object, to the static API.
    YEconomyAPI.deposit(player.getName(), amount, true);
  }

  @Override
  public void remove(Player player, double amount) {
    YEconomyAPI.withdraw(player.getName(), amount, true);
  }

  @Override
  public boolean has(Player player, double amount) {
    return YEconomyAPI.has(player.getName(), amount);
  }

  @Override
  public double get(Player player) {
    return YEconomyAPI.getBalance(player.getName());
  }

}
