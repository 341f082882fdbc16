/*
 * Keeps a registry of balance adapters keyed by lowercase name. setup() scans the adapters package
 * and instantiates each top-level IEconomy class. It registers an adapter only when a server
 * plugin of the same name is enabled and its initialize() returns true. getEconomy then resolves
 * names or aliases without regard to case.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class EconomyAPI {

  private static final Cache<String, IEconomy> economies = Caffeine.newBuilder().build();

  public static void setup() {
    economies.cleanUp();
    for (Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.economy.plugins")) {
      try {
        if (classes.getName().contains("$")) continue;
        if (IEconomy.class.isAssignableFrom(classes)) {
          // Needs an accessible no-arg constructor; reflective failures here are logged by the
          // outer catch.
          IEconomy economy = (IEconomy) classes.newInstance();
          // getName() must equal the server plugin's name, since the adapter is used only when
          // that plugin is loaded and enabled.
          Plugin plugin = Bukkit.getPluginManager().getPlugin(economy.getName());
          if (!(plugin == null || !plugin.isEnabled())) {
            try {
              if (!economy.initialize()) continue;
              economies.put(economy.getName().toLowerCase(), economy);
              // Failures inside initialize() are logged here, and the adapter is simply left
              // out.
              EvvaLiaHolder.getInstance().getLoggingProvider().debug("Economia \"" + economy.getName() + "\" carregada!");
            } catch (Exception e) {
              EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to initialize \"" + economy.getName() + "\": " + e);
            }
          }
        }
      } catch (Exception e) {
        EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
      }
    }
  }

  public static void unregisterEconomy(IEconomy economy) {
    economies.invalidate(economy.getName().toLowerCase());
  }

  public static void registerEconomy(IEconomy economy) {
    // Unlike setup(), the adapter is stored even when initialize() returns false.
    economy.initialize();
    economies.put(economy.getName().toLowerCase(), economy);
  }

  public static IEconomy getEconomy(String name) {
    IEconomy economy = economies.getIfPresent(name.toLowerCase());
    if (economy == null) {
      for (IEconomy e : economies.asMap().values()) {
        // Aliases must be lowercase to match, because only the requested name is lowercased; a
        // mixed-case request still finds a lowercase alias.
        if (e.getAliases().contains(name.toLowerCase())) {
          if (!e.isInitialized()) {
            // The result of initialize() is ignored; the adapter is returned either way.
            e.initialize();
          }
          return e;
        }
      }
    }
    return economies.getIfPresent(name.toLowerCase());
  }

  public static boolean hasEconomy(String name) {
    // Checks keys only, so an alias reports false here even though getEconomy resolves it.
    return economies.asMap().containsKey(name.toLowerCase());
  }

  public static Cache<String, IEconomy> getEconomies() {
    return economies;
  }

}
