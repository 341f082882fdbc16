/*
 * Adapter over a cash API whose singleton is captured by initialize(). Each operation looks up the
 * player's account, and a missing account gives a no-op, false or zero.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.nextplugins.cash.api.NextCashAPI;
import com.nextplugins.cash.api.model.account.Account;

import org.bukkit.entity.Player;

public class NextCashEconomy implements IEconomy {

  /**
   * Stays null until initialize() succeeds; every balance method dereferences it, so initialize()
   * must run first.
   */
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
      api = NextCashAPI.getInstance();
      return true;
    } catch (Exception e) {
      // Logged and reported as false, so setup() leaves this adapter out.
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
    this.api.findAccountByPlayer(player).ifPresent(account -> account.depositAmount(amount));
  }

  @Override
  public void remove(Player player, double amount) {
    this.api.findAccountByPlayer(player).ifPresent(account -> account.withdrawAmount(amount));
  }

  @Override
  public boolean has(Player player, double amount) {
    // With no account, has() is false for any amount, including zero.
    return this.api.findAccountByPlayer(player).map(account -> account.getBalance() >= amount).orElse(false);
  }

  @Override
  public double get(Player player) {
    return this.api.findAccountByPlayer(player).map(Account::getBalance).orElse(0D);
  }

}
