package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

    /** A provider whose deposit for a player fails, and which also takes deposits by name. */
    static class ClosedBank extends Bank {
        int depositsByName;

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            throw new IllegalStateException("The bank is closed");
        }

        public EconomyResponse depositPlayer(String name, double amount) {
            depositsByName++;
            return new EconomyResponse();
        }
    }

    @Test
    void aBalanceIsGivenAndTakenThroughTheVaultProvider() {
        Bukkit.setServer(new StandInServer());
        Bukkit.getServer().getServicesManager().register(Economy.class, new Bank(), null, ServicePriority.Normal);
        Player alice = alice();

        VaultEconomy vault = new VaultEconomy();
        assertTrue(vault.initialize());
        vault.add(alice, 50);
        vault.remove(alice, 20);

        assertEquals(30, vault.get(alice));
        assertTrue(vault.has(alice, 30));
        assertFalse(vault.has(alice, 31));
    }

    @Test
    void aDepositThatTheProviderRefusesFailsWithoutBeingMadeAgainByName() {
        Bukkit.setServer(new StandInServer());
        ClosedBank bank = new ClosedBank();
        Bukkit.getServer().getServicesManager().register(Economy.class, bank, null, ServicePriority.Normal);
        VaultEconomy vault = new VaultEconomy();
        assertTrue(vault.initialize());
        assertThrows(IllegalStateException.class, () -> vault.add(alice(), 5));
        assertEquals(0, bank.depositsByName);
    }

    private static Player alice() {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? 1 : method.getName().equals("equals") ? proxy == args[0] : null);
    }
}
