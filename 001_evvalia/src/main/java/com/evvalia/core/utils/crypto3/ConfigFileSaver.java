package com.evvalia.core.utils.crypto3;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps a config file up to date with the plugin's bundled copy: keys the bundled copy has and the
 * file lacks are added with their default values; the file's own values stay.
 */
public final class ConfigFileSaver {

    private ConfigFileSaver() {
    }

    public static void save(PluginLoader<?> loader, String resourceName, File file) throws IOException {
        InputStreamReader reader = loader.getResourceAsReader(resourceName);
        if (reader == null) return;
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(reader);
        YamlConfiguration current = YamlConfiguration.loadConfiguration(file);
        boolean changed = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key) || current.contains(key)) continue;
            current.set(key, defaults.get(key));
            changed = true;
        }
        if (changed) current.save(file);
    }
}
