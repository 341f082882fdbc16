/*
 * Keeps a registry of economy adapters keyed by trimmed, lower-cased name and resolves a requested
 * name to a ready adapter. setup clears the built-in and per-currency keys, then scans the plugins
 * package, instantiating and initializing each IEconomy class and caching those that succeed.
 * getEconomy tries the exact key, then every cached adapter's name and aliases, then asks
 * CoinsEngineEconomy and ExcellentEconomyEconomy to create one on demand. EconomyListener calls
 * setup again when a matching plugin or the Vault economy service comes or goes.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.economy.plugins.CoinsEngineEconomy;
import com.evvalia.plugins.platform.bukkit.resources.economy.plugins.ExcellentEconomyEconomy;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;

public class EconomyAPI {
    /**
     * No eviction is configured, so this works as a concurrent map; every key goes through key(),
     * so lookups ignore case and surrounding whitespace.
     */
    private static final Cache<String, IEconomy> economies = Caffeine.newBuilder().build();

    /**
     * Compared against the output of key(), so entries must stay lower case.
     */
    private static final List<String> ECONOMY_PLUGIN_NAMES = Arrays.asList(
            "vault", "vaultunlocked", "vaultcompat",
            "essentials", "essentialsx", "cmi", "xconomy", "thenewconomy", "tne", "gringotts", "iconomy",
            "craftconomy", "craftconomy3", "excellenteconomy", "gemseconomy", "coinsengine",
            "ultraeconomy", "rediseconomy", "huskeconomy", "playerpoints", "ypoints", "yeconomy",
            "nextcash", "nexteconomy", "ecosystem", "economyplus", "economyplusplus", "tokenmanager");

    /**
     * Keys removed at the start of each setup so the rescan replaces them; keys outside this list
     * and the two per-currency checks survive a refresh.
     */
    private static final List<String> BUILT_IN_ECONOMY_KEYS = Arrays.asList(
            "vault", "playerpoints", "ypoints", "yeconomy", "nextcash", "nexteconomy", "ecosystem");

    /**
     * Only read and written inside the synchronized setup.
     */
    private static boolean listenerRegistered = false;

    /**
     * Synchronized so overlapping event-triggered refreshes cannot interleave the unregister and
     * rescan steps.
     */
    public static synchronized void setup() {
        registerListener();
        unregisterBuiltInEconomies();

        economies.cleanUp();

        for (Class<?> classes : getEconomyClasses()) {
            try {
                // Skips nested and anonymous classes, whose binary names contain $, and anything
                // not implementing IEconomy; newInstance needs an accessible no-arg constructor.
                if (!classes.getName().contains("$") && IEconomy.class.isAssignableFrom(classes)) {
                    IEconomy economy = (IEconomy) classes.newInstance();
                    if (tryRegisterEconomy(economy)) {
                        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Economia \"" + economy.getName() + "\" carregada!");
                    }
                }
            } catch (Exception | LinkageError e) {
                // LinkageError is caught too, so a class that fails to link (for example
                // NoClassDefFoundError) is logged and the loop moves on to the next class.
                EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
            }
        }
    }

    public static void unregisterEconomy(IEconomy economy) {
        if (economy == null) return;

        economies.invalidate(key(economy.getName()));
    }

    public static void registerEconomy(IEconomy economy) {
        if (tryRegisterEconomy(economy)) EvvaLiaHolder.getInstance().getLoggingProvider().debug("Economia \"" + economy.getName() + "\" registrada!");
    }

    /**
     * Lookup goes exact key, then name-or-alias scan, then on-demand creation. For example, "
     * EconomyPlus " normalizes to "economyplus"; with no such key, the scan finds the EcoSystem
     * adapter through its alias. A null or blank name returns null without touching the cache.
     */
    public static IEconomy getEconomy(String name) {
        String economyName = key(name);
        if (economyName.isEmpty()) return null;

        // ensureReady gives null for an entry that cannot initialize, so the scan below gets a
        // second attempt instead of returning an unready adapter.
        IEconomy economy = ensureReady(economies.getIfPresent(economyName));
        if (economy != null) return economy;

        for (IEconomy e : economies.asMap().values()) {
            if (matches(e, economyName) && ensureReady(e) != null) return e;
        }

        return getDynamicEconomy(economyName);
    }

    /**
     * For example, ("CoinsEngine", "gems") becomes the key "coinsengine:gems"; a null or blank
     * currency falls back to the bare provider name.
     */
    public static IEconomy getEconomy(String provider, String currency) {
        if (currency == null || currency.trim().isEmpty()) return getEconomy(provider);
        return getEconomy(provider + ":" + currency);
    }

    /**
     * A miss can create and register a dynamic economy as a side effect.
     */
    public static boolean hasEconomy(String name) {
        return getEconomy(name) != null;
    }

    public static boolean hasEconomy(String provider, String currency) {
        return getEconomy(provider, currency) != null;
    }

    /**
     * Returns the live cache, so changes made through it affect every lookup.
     */
    public static Cache<String, IEconomy> getEconomies() {
        return economies;
    }

    /**
     * For example, "MyGemShop" normalizes to "mygemshop" and matches through "gem"; a null name
     * becomes "" and returns false.
     */
    static boolean shouldRefreshForPlugin(String pluginName) {
        String name = key(pluginName);
        return ECONOMY_PLUGIN_NAMES.contains(name)
                || name.contains("vault")
                || name.contains("econom")
                || name.contains("coin")
                || name.contains("cash")
                || name.contains("point")
                || name.contains("token")
                || name.contains("money")
                || name.contains("gem");
    }

    /**
     * Compares the class name as a string, so no Vault class has to be loadable for this check.
     */
    static boolean isEconomyService(Class<?> serviceClass) {
        return serviceClass != null && "net.milkbowl.vault.economy.Economy".equals(serviceClass.getName());
    }

    private static List<Class<?>> getEconomyClasses() {
        try {
            return ClassGetter.getClassesForPackage(
                    EvvaLiaHolder.getInstance(),
                    "com.evvalia.plugins.platform.bukkit.resources.economy.plugins");
        } catch (Exception | LinkageError e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to scan economy plugins: " + e);
            // With a failed scan, setup registers nothing new but has already dropped the built-in
            // keys.
            return Collections.emptyList();
        }
    }

    /**
     * Accepts an economy if initialize returns true or leaves isInitialized true; one that is
     * already initialized is cached without calling initialize. A same-named entry is overwritten,
     * so the last registration wins.
     */
    private static boolean tryRegisterEconomy(IEconomy economy) {
        if (economy == null || key(economy.getName()).isEmpty()) return false;

        try {
            if (!economy.isInitialized()) {
                boolean initialized = economy.initialize();
                if (!initialized && !economy.isInitialized()) return false;
            }

            economies.put(key(economy.getName()), economy);
            return true;
        } catch (Exception | LinkageError e) {
            EvvaLiaHolder.getInstance().getLoggingProvider().debug("Failed to load \"" + economy.getName() + "\" economy: " + e);
            return false;
        }
    }

    /**
     * Initializes a cached adapter lazily, returning null instead of throwing when initialization
     * fails or errors, so callers can fall through.
     */
    private static IEconomy ensureReady(IEconomy economy) {
        if (economy == null) return null;

        try {
            if (economy.isInitialized()) return economy;

            boolean initialized = economy.initialize();
            if (initialized || economy.isInitialized()) return economy;
        } catch (Exception | LinkageError e) {
            return null;
        }

        return null;
    }

    /**
     * Both sides go through key(), so "Economy++" matches the alias "economy++"; null aliases
     * count as none.
     */
    private static boolean matches(IEconomy economy, String name) {
        if (economy == null) return false;
        if (key(economy.getName()).equals(name)) return true;

        List<String> aliases = economy.getAliases();
        if (aliases == null) return false;

        for (String alias : aliases) if (key(alias).equals(name)) return true;
        return false;
    }

    private static void unregisterBuiltInEconomies() {
        // Copies the key set first so that invalidating entries does not change the collection
        // being iterated.
        for (String economyKey : new ArrayList<>(economies.asMap().keySet())) {
            if (BUILT_IN_ECONOMY_KEYS.contains(economyKey)
                    || CoinsEngineEconomy.isEconomyKey(economyKey)
                    || ExcellentEconomyEconomy.isEconomyKey(economyKey)) {
                economies.invalidate(economyKey);
            }
        }
    }

    /**
     * CoinsEngine is tried before ExcellentEconomy; the first adapter that is created and
     * initializes is cached and returned.
     */
    private static IEconomy getDynamicEconomy(String economyName) {
        IEconomy economy = CoinsEngineEconomy.create(economyName);
        if (economy != null && tryRegisterEconomy(economy)) return economy;

        economy = ExcellentEconomyEconomy.create(economyName);
        if (economy != null && tryRegisterEconomy(economy)) return economy;

        return null;
    }

    private static void registerListener() {
        // While the holder is null, the flag stays false, so a later setup call registers the
        // listener.
        if (listenerRegistered || EvvaLiaHolder.getInstance() == null) return;

        Bukkit.getPluginManager().registerEvents(new EconomyListener(), EvvaLiaHolder.getInstance());
        listenerRegistered = true;
    }

    private static String key(String value) {
        // Locale.ROOT keeps the result independent of the server's default locale; null becomes
        // "", which callers treat as no name.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
