/*
 * Abstract base for a plugin's placeholders: subclasses answer requests, and each instance
 * registers itself with PlaceholderAPI when it is constructed, under the loader's name, through a
 * PlaceholderConversor.
 */
package com.evvalia.plugins.platform.bukkit.placeholders;

import com.evvalia.plugins.PluginLoader;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Placeholders {

    private PluginLoader<?> pluginLoader;

    public Placeholders(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
        // Runs after the loader is stored, since getIdentifier() reads it; a subclass constructor
        // body has not run yet at this point.
        register();
    }

    public String getIdentifier() {
        return pluginLoader.getName();
    }

    public String getAuthor() {
        return "EvvaLia";
    }

    public String getVersion() {
        return pluginLoader.getVersion();
    }

    public abstract String onPlaceholderRequest(Player player, String placeholder);

    public void register() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) return;
        if (PlaceholderAPI.isRegistered(this.getIdentifier())) return;
        new PlaceholderConversor(this).register();
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }
}
