/*
 * Bridges the plugin's economy interface to the Vault economy service registered on the server,
 * using only reflection, so no Vault type is referenced directly. initialize looks up the service,
 * keeps the provider and its names, and later balance calls go through invokeAmountOperation or
 * invokePlayerOperation, which try several method signatures in turn through the shared invoke
 * helper. A missing signature becomes the MISSING_METHOD sentinel, while an exception thrown
 * inside the provider comes back out as IllegalStateException. Until initialize succeeds, add and
 * remove do nothing, get returns 0 and has is false for positive amounts.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultEconomy implements IEconomy {

    private static final String VAULT_ECONOMY_CLASS = "net.milkbowl.vault.economy.Economy";
    /**
     * Sentinel for "no matching method or it could not be called". It is compared by identity, so a
     * provider that returns null still counts as a real result.
     */
    private static final Object MISSING_METHOD = new Object();
    /**
     * The service provider object; null until initialize succeeds, and isInitialized checks only
     * this field.
     */
    private Object vaultEconomy;
    /**
     * The provider's own getName result when non-blank, otherwise the registering plugin's name;
     * both name fields feed getAliases.
     */
    private String providerName;
    private String providerPluginName;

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
            Class<?> economyClass = Class.forName(VAULT_ECONOMY_CLASS);
            // getRegistration hands back a single registration, so only one provider is used even
            // when several are registered.
            RegisteredServiceProvider<?> rsp = Bukkit.getServer().getServicesManager().getRegistration(economyClass);
            if (rsp == null || rsp.getProvider() == null) {
                EvvaLiaHolder.getInstance().getLoggingProvider().debug("Failed to load \"" + getName() + "\" economy: rsp = null");
                return false;
            }

            Object provider = rsp.getProvider();

            // A provider whose isEnabled is missing or fails still counts as enabled; only an
            // explicit false rejects it.
            if (!isProviderEnabled(provider)) {
                return false;
            }

            // Stored only after the enabled check, so a rejected provider leaves this object
            // uninitialized.
            this.vaultEconomy = provider;
            this.providerPluginName = rsp.getPlugin() == null ? null : rsp.getPlugin().getName();
            this.providerName = firstNotEmpty(invokeString(provider, "getName"), providerPluginName);

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (Exception | LinkageError e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + getName() + "\" economy: " + e);
            return false;
        }
    }

    @Override
    public boolean isInitialized() {
        return vaultEconomy != null;
    }

    @Override
    public void add(Player player, double amount) {
        // The provider's return value is dropped; a null player or a NaN or infinite amount makes
        // this a no-op, while a provider exception escapes as IllegalStateException.
        invokeAmountOperation("depositPlayer", player, amount);
    }

    @Override
    public void remove(Player player, double amount) {
        invokeAmountOperation("withdrawPlayer", player, amount);
    }

    @Override
    public boolean has(Player player, double amount) {
        // NaN or infinite amounts fail here before any provider is asked.
        if (player == null || !isValidAmount(amount)) {
            return false;
        }

        // Zero or negative amounts pass without a provider call, so has(player, -5) is true even
        // before initialize.
        if (amount <= 0) {
            return true;
        }

        // The provider's own has is trusted whenever some signature returns a Boolean.
        Object result = invokeAmountOperation("has", player, amount);
        if (result instanceof Boolean) {
            return (Boolean) result;
        }

        // Reached when no has signature could be called or it returned a non-Boolean; a balance of
        // 12.5 against an amount of 10 gives true.
        return get(player) >= amount;
    }

    @Override
    public double get(Player player) {
        // This guard also protects invokePlayerOperation, which needs the provider to be set.
        if (player == null || vaultEconomy == null) {
            return 0;
        }

        Object result = invokePlayerOperation("getBalance", player);
        // A Number converts directly, a numeric String such as "12.5" is parsed, and the sentinel,
        // null or anything else becomes 0.
        return toDouble(result, 0);
    }

    @Override
    public List<String> getAliases() {
        // Fixed lowercase names under which this economy can also be chosen; the list is built
        // anew on each call, so callers may change it.
        List<String> aliases = new ArrayList<>(Arrays.asList(
                "vault",
                "vaultunlocked",
                "vaultcompat",
                "essentials",
                "essentialsx",
                "cmi",
                "xconomy",
                "thenewconomy",
                "tne",
                "gringotts",
                "iconomy",
                "craftconomy",
                "craftconomy3",
                "gemseconomy",
                "coinsengine",
                "excellenteconomy",
                "ultraeconomy",
                "rediseconomy",
                "huskeconomy"
        ));

        // Provider names are added with their case kept, unlike the fixed entries.
        addProviderAliases(aliases, providerName);
        addProviderAliases(aliases, providerPluginName);
        return aliases;
    }

    /**
     * Tries signatures in order: OfflinePlayer, Player, name, then name plus world. The first method
     * that is found and can be called wins; an exception from the provider is passed on. A null
     * player, no provider, or a NaN or infinite amount gives the sentinel without any call.
     */
    private Object invokeAmountOperation(String methodName, Player player, double amount) {
        if (player == null || vaultEconomy == null || !isValidAmount(amount)) {
            return MISSING_METHOD;
        }

        // OfflinePlayer comes first; Player implements it, so the Player object satisfies this
        // signature.
        Object result = invoke(methodName, new Class[]{OfflinePlayer.class, double.class}, player, amount);
        if (result != MISSING_METHOD) {
            return result;
        }

        result = invoke(methodName, new Class[]{Player.class, double.class}, player, amount);
        if (result != MISSING_METHOD) {
            return result;
        }

        // Name-based signatures receive the player's name string instead of the object.
        result = invoke(methodName, new Class[]{String.class, double.class}, player.getName(), amount);
        if (result != MISSING_METHOD) {
            return result;
        }

        // The last attempt also passes the player's current world name; if it is missing too, the
        // sentinel comes back.
        return invoke(methodName, new Class[]{String.class, String.class, double.class}, player.getName(), player.getWorld().getName(), amount);
    }

    /**
     * Same signature order as invokeAmountOperation without the amount; it dereferences the
     * provider, so callers check it first, as get does.
     */
    private Object invokePlayerOperation(String methodName, Player player) {
        Object result = invoke(methodName, new Class[]{OfflinePlayer.class}, player);
        if (result != MISSING_METHOD) {
            return result;
        }

        result = invoke(methodName, new Class[]{Player.class}, player);
        if (result != MISSING_METHOD) {
            return result;
        }

        result = invoke(methodName, new Class[]{String.class}, player.getName());
        if (result != MISSING_METHOD) {
            return result;
        }

        return invoke(methodName, new Class[]{String.class, String.class}, player.getName(), player.getWorld().getName());
    }

    private Object invoke(String methodName, Class<?>[] parameterTypes, Object... values) {
        try {
            // getMethod needs an exact match of parameter types among public methods, which is why
            // each primitive double signature is tried separately.
            Method method = vaultEconomy.getClass().getMethod(methodName, parameterTypes);
            // Allows a public method declared on a non-public provider class to be invoked.
            method.setAccessible(true);
            return method.invoke(vaultEconomy, values);
        } catch (NoSuchMethodException ignored) {
            return MISSING_METHOD;
        } catch (InvocationTargetException e) {
            // An older provider that lacks or refuses this signature leaves it to the next one.
            if (e.getCause() instanceof AbstractMethodError || e.getCause() instanceof UnsupportedOperationException)
                return MISSING_METHOD;
            // Any other failure inside the provider is rethrown with its real cause, reaching the
            // caller of add, remove, has or get.
            throw new IllegalStateException("Economy provider failed in " + methodName, e.getCause());
        } catch (Exception | LinkageError ignored) {
            return MISSING_METHOD;
        }
    }

    private boolean isProviderEnabled(Object provider) {
        Object enabled = invoke(provider, "isEnabled");
        // A true or non-Boolean result, including null from a failed call, gives true; only false
        // disables.
        return !(enabled instanceof Boolean) || (Boolean) enabled;
    }

    private String invokeString(Object provider, String methodName) {
        Object value = invoke(provider, methodName);
        // Any non-null return is turned into text with String.valueOf; a missing or failing method
        // gives null.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * No-argument variant used during initialize, before vaultEconomy is set; every failure, a
     * provider exception included, yields null.
     */
    private Object invoke(Object provider, String methodName) {
        try {
            Method method = provider.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(provider);
        } catch (Exception | LinkageError ignored) {
            return null;
        }
    }

    private void addProviderAliases(List<String> aliases, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }

        // For "My-Eco_Name" this adds "My-Eco_Name", "My-Eco_Name", "MyEco_Name" and "My-EcoName";
        // each variant strips only one character kind, so entries can repeat.
        aliases.add(value);
        aliases.add(value.replace(" ", ""));
        aliases.add(value.replace("-", ""));
        aliases.add(value.replace("_", ""));
    }

    private double toDouble(Object value, double fallback) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }

        return fallback;
    }

    private boolean isValidAmount(double amount) {
        return !Double.isNaN(amount) && !Double.isInfinite(amount);
    }

    /**
     * The blank test trims, so "  " counts as empty; second is returned even when it is null or
     * blank.
     */
    private String firstNotEmpty(String first, String second) {
        if (first != null && !first.trim().isEmpty()) {
            return first;
        }
        return second;
    }
}
