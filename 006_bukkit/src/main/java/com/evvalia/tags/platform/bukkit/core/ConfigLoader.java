package com.evvalia.tags.platform.bukkit.core;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * The tags file (prefixes/tags.yml in the plug-in's folder, copied from the plug-in's resources
 * when missing), read as one YAML document that TagManager reads and saves.
 */
public class ConfigLoader {

    public final YamlConfiguration config;
    public final String fileName;

    private ConfigLoader(YamlConfiguration config, String fileName) {
        this.config = config;
        this.fileName = fileName;
    }

    public static ConfigLoader load() {
        PluginLoader<?> loader = TagManager.getInstance().getPluginLoader();
        String fileName = "tags.yml";
        File file = loader.loadFile("prefixes/" + fileName);
        try {
            return new ConfigLoader(YamlConfiguration.loadConfiguration(file), fileName);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }
}
