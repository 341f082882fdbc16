/*
 * Adapter onto a static balance API that needs no setup, registered under the name its getName()
 * returns, plus two extra aliases.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import java.util.Arrays;
import java.util.List;

import me.antonschouten.economy.API.Economy;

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
    return true;
  }

  @Override
  public boolean isInitialized() {
    return true;
  }

  @Override
  public void add(Player player, double amount) {
    // Amounts are cast to int, which drops the fraction: 2.9 adds 2.
    Economy.addBal(player, (int) amount);
  }

  @Override
  public void remove(Player player, double amount) {
    // Same truncation as add: removing 2.9 takes 2.
    Economy.removeBal(player, (int) amount);
  }

  @Override
  public boolean has(Player player, double amount) {
    // The comparison uses the full double amount, so a balance of 2 fails has(2.5).
    return Economy.getBal(player) >= amount;
  }

  @Override
  public double get(Player player) {
    return Economy.getBal(player);
  }

  @Override
  public List<String> getAliases() {
    return Arrays.asList("economyplusplus", "economy++");
  }

}
