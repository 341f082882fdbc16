package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;

import standin.bukkit.StandInServer;

class VaultEconomyTest {

    /** The economy plug-in that registers with Vault, keeping balances by player. */
    static class Bank implements Economy {
        final Map<OfflinePlayer, Double> balances = new HashMap<>();

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.merge(player, amount, Double::sum);
            return new EconomyResponse();
        }

        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            balances.merge(player, -amount, Double::sum);
            return new EconomyResponse();
        }

        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player, 0.0);
        }
    }

    @Test
    void aBalanceIsGivenAndTakenThroughTheVaultProvider() {
        Bukkit.setServer(new StandInServer());
        Bukkit.getServer().getServicesManager().register(Economy.class, new Bank(), null, ServicePriority.Normal);
        Player alice = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null);

        VaultEconomy vault = new VaultEconomy();
        assertTrue(vault.initialize());
        vault.add(alice, 50);
        vault.remove(alice, 20);

        assertEquals(30, vault.get(alice));
        assertTrue(vault.has(alice, 30));
        assertFalse(vault.has(alice, 31));
    }
}
