/*
 * Keeps a name-keyed registry of hologram providers and picks the one the plugin uses. setup
 * clears the registry, registers the built-in provider, then instantiates each top-level
 * IHolograms class found in the plugins package and registers those whose Bukkit plugin is
 * enabled. getHologramPlugin prefers the built-in entry and otherwise returns another registered
 * one. setup has to run before lookups, because the registry starts empty.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.holograms.plugins.NativeHolograms;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HologramsAPI {

    private static final String NATIVE_PROVIDER = "EvvaLia";
    private static final Cache<String, IHolograms> hologramsPlugins = Caffeine.newBuilder().build();

    public static void setup() {
        hologramsPlugins.invalidateAll();
        // The built-in provider skips the enabled-plugin test but must still initialize
        // successfully to be stored.
        register(new NativeHolograms(), true);

        for (Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.holograms.plugins")) {
            try {
                // Skips nested and anonymous classes, whose binary names contain "$".
                if (classes.getName().contains("$")) {
                    continue;
                }

                if (!IHolograms.class.isAssignableFrom(classes)) {
                    continue;
                }

                // Needs a public no-argument constructor; a failure is logged for that class and
                // the scan goes on.
                IHolograms holo = (IHolograms) classes.newInstance();
                if (holo instanceof NativeHolograms) {
                    continue;
                }

                register(holo, false);
            } catch (Exception e) {
                EvvaLiaHolder.getInstance().getLoggingProvider().error("Failed to load \"" + classes.getSimpleName() + "\": " + e);
            }
        }
    }

    private static void register(IHolograms holo, boolean internal) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(holo.getName());
        // An external provider is kept only when a Bukkit plugin whose name equals its getName is
        // loaded and enabled.
        if (!internal && (plugin == null || !plugin.isEnabled())) {
            return;
        }

        if (!holo.initialize()) {
            return;
        }

        // Keyed by name, so a later provider with the same name replaces the earlier one.
        hologramsPlugins.put(holo.getName(), holo);
        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Hologram \"" + holo.getName() + "\" carregado!");
    }

    public static IHolograms getHologramPlugin() {
        IHolograms nativeProvider = hologramsPlugins.getIfPresent(NATIVE_PROVIDER);
        if (nativeProvider != null) {
            return nativeProvider;
        }

        // Null when no provider is registered at all.
        return hologramsPlugins.asMap().values().stream().findFirst().orElse(null);
    }

    public static Cache<String, IHolograms> getHologramsPlugins() {
        // Hands out the live registry, so changes made by callers affect later lookups.
        return hologramsPlugins;
    }
}
