/*
 * Finds and holds the hologram backends that can be used on this server. setup scans the plugins
 * package for IHolograms implementations and instantiates each one. It keeps only those whose
 * same-named Bukkit plugin is installed and enabled, storing them in a shared cache keyed by that
 * name. getHologramPlugin then hands out one of them, and getHologramsPlugins exposes the whole
 * cache.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HologramsAPI {
    private static final Cache<String, IHolograms> hologramsPlugins = Caffeine.newBuilder().build();

    public static void setup() {
        hologramsPlugins.cleanUp();

        for (Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.holograms.plugins")) {
            try {
                // Names with '$' are nested or anonymous classes, such as each adapter's inner
                // HolographicD, and are skipped.
                if (classes.getName().contains("$")) continue;
                if (!IHolograms.class.isAssignableFrom(classes)) continue;

                // Needs a public no-arg constructor; a failure here or in the plugin lookup is
                // logged for that class and the scan carries on.
                IHolograms holo = (IHolograms) classes.newInstance();
                Plugin plugin = Bukkit.getPluginManager().getPlugin(holo.getName());
                if (plugin == null || !plugin.isEnabled()) continue;

                // The key is the plugin name, so a second class reporting the same name replaces
                // the earlier entry.
                hologramsPlugins.put(holo.getName(), holo);
                EvvaLiaHolder.getInstance().getLoggingProvider().debug("Hologram \"" + holo.getName() + "\" carregado!");
            } catch (Exception e) {
                EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
            }
        }
    }

    public static IHolograms getHologramPlugin() {
        // Returns null when no backend was loaded; with several loaded, no order is set here, so
        // which one comes first is not defined.
        return hologramsPlugins.asMap().values().stream().findFirst().orElse(null);
    }

    public static Cache<String, IHolograms> getHologramsPlugins() {
        return hologramsPlugins;
    }
}
