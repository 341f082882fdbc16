/*
 * Base for a plugin's placeholders. Subclasses supply the online-player lookup, and name and
 * version come from the PluginLoader. Construction registers a PlaceholderConversor wrapping the
 * instance, but only when PlaceholderAPI is loaded and the identifier is not already taken.
 */
package com.evvalia.plugins.platform.bukkit.placeholders;

import com.evvalia.plugins.PluginLoader;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class Placeholders {

    private PluginLoader<?> pluginLoader;

    public Placeholders(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
        // Runs after pluginLoader is set, because register reads getIdentifier, which reads
        // pluginLoader.
        this.register();
    }

    public String getIdentifier() {
        return pluginLoader.getName();
    }

    public String getAuthor() {
        return "ExampleAuthor";
    }

    public String getVersion() {
        return pluginLoader.getVersion();
    }

    public abstract String onPlaceholderRequest(final Player p, final String str);

    /**
     * Default offline lookup yields "", which PlaceholderConversor returns unchanged.
     */
    public String onPlaceholderRequest(final OfflinePlayer p, final String str) {
        return "";
    }

    public void register() {
        if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null)
            return;
        // A second instance with the same identifier is not registered again.
        if(!PlaceholderAPI.isRegistered(this.getIdentifier()))
            new PlaceholderConversor(this).register();
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }
}
