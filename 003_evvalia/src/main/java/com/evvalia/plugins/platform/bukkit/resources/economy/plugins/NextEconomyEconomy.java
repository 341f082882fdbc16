/*
 * Adapter over an economy plugin's singleton, captured by initialize(). Balances change by
 * read-modify-write on the player's stored account. A player without an account is ignored by
 * writes and reads as zero.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.nextplugins.economy.NextEconomy;
import com.nextplugins.economy.model.account.Account;

import org.bukkit.entity.Player;

public class NextEconomyEconomy implements IEconomy {

  /**
   * Null until initialize() succeeds; isInitialized() reports exactly that.
   */
  private NextEconomy api;

  @Override
  public String getName() {
    return "NextEconomy";
  }

  @Override
  public boolean isCash() {
    return false;
  }

  @Override
  public boolean initialize() {
    try {
      api = NextEconomy.getInstance();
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
    Account account = api.getAccountStorage().findAccount(player);
    if (account != null) {
      // Sets the new total rather than adding a delta, and save() then persists it; for example, a
      // balance of 100 plus 25 stores 125.
      account.setBalance(account.getBalance() + amount);
      account.save();
    }
  }

  @Override
  public void remove(Player player, double amount) {
    Account account = api.getAccountStorage().findAccount(player);
    if (account != null) {
      // Mirrors add with subtraction, followed by the same save().
      account.setBalance(account.getBalance() - amount);
      account.save();
    }
  }

  @Override
  public boolean has(Player player, double amount) {
    Account account = api.getAccountStorage().findAccount(player);
    if (account != null) {
      // Leaves the sufficiency test to the account.
      return account.hasAmount(amount);
    }
    return false;
  }

  @Override
  public double get(Player player) {
    Account account = api.getAccountStorage().findAccount(player);
    if (account != null) {
      return account.getBalance();
    }
    return 0;
  }

}
