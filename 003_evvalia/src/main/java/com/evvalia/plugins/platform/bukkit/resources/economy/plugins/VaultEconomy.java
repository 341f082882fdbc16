/*
 * Adapter over the balance service registered with the server's services manager. initialize()
 * stores the registered provider, and every operation checks for it. Before setup, writes do
 * nothing, has() is false and get() is 0.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultEconomy implements IEconomy {

  private Economy vaultEconomy;

  @Override
  public String getName() {
    return "Vault";
  }

  @Override
  public boolean isCash() {
    return false;
  }

  @Override
  public boolean initialize() {
    try {
      RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
      // No provider is registered: this is logged at debug level only, and setup() skips the
      // adapter.
      if (rsp == null) {
        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Failed to load \"" + getName() + "\" economy: rsp = null");
        return false;
      }
      // The provider is captured once, so one registered later is not picked up until initialize()
      // runs again.
      vaultEconomy = rsp.getProvider();
      return true;
    } catch (Exception e) {
      EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + getName() + "\" economy: " + e);
    }
    return false;
  }

  @Override
  public boolean isInitialized() {
    return vaultEconomy != null;
  }

  @Override
  public void add(Player player, double amount) {
    if (vaultEconomy != null) {
      // The transaction result returned by the service is discarded.
      vaultEconomy.depositPlayer(player, amount);
    }
  }

  @Override
  public void remove(Player player, double amount) {
    if (vaultEconomy != null) {
      vaultEconomy.withdrawPlayer(player, amount);
    }
  }

  @Override
  public boolean has(Player player, double amount) {
    // Leaves the sufficiency test to the provider.
    return vaultEconomy != null && vaultEconomy.has(player, amount);
  }

  @Override
  public double get(Player player) {
    return vaultEconomy != null ? vaultEconomy.getBalance(player) : 0;
  }

}
