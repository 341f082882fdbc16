/*
 * Base for a YAML-backed config owned by a plugin loader. It holds the loaded YamlConfiguration,
 * its file when known, and an error message template. Subclasses implement reading, writing,
 * reloading and saving against that data.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public abstract class PluginConfig<T> {

    private final T pluginLoader;
    private String customErrorMessage;

    private File file;
    private YamlConfiguration config;

    public PluginConfig(T plugin, File file, YamlConfiguration config) {
        this.pluginLoader = plugin;
        this.config = config;
        this.file = file;

        // %path% stays in the template to be replaced by the missing key, and § codes colour the
        // text. For file config.yml the message ends with "em §fconfig.yml".
        this.customErrorMessage = "§cNão foi possível localizar §f%path% §cem §f" + file.getName();
    }

    /**
     * This constructor never sets file, so the error message does not name a file.
     */
    public PluginConfig(T pluginLoader, YamlConfiguration config) {
        this.pluginLoader = pluginLoader;
        this.config = config;

        this.customErrorMessage = "§cNão foi possível localizar §f%path%";
    }

    /**
     * Null when built with the constructor that takes no file.
     */
    public File getFile() {
        return file;
    }

    public YamlConfiguration getRawConfig() {
        return this.config;
    }

    /**
     * Swaps only the backing YAML; file and the error message are unchanged.
     */
    public void setRawConfig(YamlConfiguration config) {
        this.config = config;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public T getPluginLoader() {
        return pluginLoader;
    }

    public abstract boolean createSection(String path);
    public abstract boolean set(String path, Object obj);
    public abstract boolean contains(String path);
    public abstract Object get(String path);
    public abstract int getInt(String path);
    public abstract int getInt(String path, int def);
    public abstract double getDouble(String path);
    public abstract double getDouble(String path, double def);
    public abstract String getString(String path);
    public abstract ConfigurationSection getConfigurationSection(String path);
    public abstract boolean getBoolean(String path);
    public abstract boolean getBoolean(String path, boolean def);
    public abstract List<String> getStringList(String path);
    public abstract List<Integer> getIntegerList(String path);
    public abstract Set<String> getKeys(boolean b);
    public abstract Object getSection(String path);
    public abstract void reload();
    public abstract boolean save();

}
