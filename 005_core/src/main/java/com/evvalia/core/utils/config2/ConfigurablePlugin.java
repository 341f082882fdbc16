/*
 * Base for proxy plugins: it finds YAML config files in the plugin's data folder, creates them,
 * caches them, and on reload and shutdown reopens or releases the plugin's resources. loadFile is
 * the one path to disk: it makes the file, copies a bundled resource into it, and records the name
 * in the loaded-files list. getConfig then wraps the file in a cached YamlPluginConfig, and
 * onReload walks that list to rebuild every config. defaultConfigName starts null and is set only
 * by resolveDefaultConfigName, so call that before mainConfig, getDefaultConfig or keepSaveConfig.
 * Literal strings come from a table decoded when the class loads.
 */
package com.evvalia.core.utils.config2;

import com.evvalia.core.platform.bungee.EvvaLia;
import com.evvalia.core.utils.config.YamlPluginConfig;
import com.evvalia.core.utils.io.stream.copy.StreamCopier;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

public abstract class ConfigurablePlugin extends PluginLoader {
    /**
     * Filled by insertCommand; getCommands returns this same list, so callers can change it.
     */
    private final List<BungeeCommand> commands = new ArrayList<>();
    private String defaultConfigName;

    public ConfigurablePlugin(Object plugin, LoaderBootstrap loaderBootstrap, StreamReader mysqlDatabase, LoggingProvider loggingProvider) {
        super(plugin, loaderBootstrap, mysqlDatabase, loggingProvider);
    }

    public ConfigurablePlugin(Object plugin, LoaderBootstrap loaderBootstrap) {
        super(plugin, loaderBootstrap);
    }

    /**
     * Appends table entry 20 when the name does not end with entry 17. A file missing from the
     * data folder is first created by loadFile. Returns null when an IOException is caught, so
     * callers such as getConfig may wrap a null YAML.
     */
    public YamlConfiguration loadYaml(String file) {
        if (!file.endsWith(strings[17]))
            file += strings[20];
        try {
            File source = new File(getDataFolder(), file);
            if (!source.exists())
                source = loadFile(file);
            return YamlConfiguration.loadConfiguration(source);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses entry 21 when a bundled resource named by entry 19 exists, otherwise entry 13, and
     * makes sure that file is on disk. On an exception it returns entry 5 without storing it. The
     * field keeps whatever was assigned before the failure, so a later call may return a different
     * name.
     */
    public String resolveDefaultConfigName() {
        if (defaultConfigName == null) {
            try {
                if (!hasResource(strings[19]))
                    defaultConfigName = strings[13];
                else
                    defaultConfigName = strings[21];
                loadFile(defaultConfigName);
            } catch (Exception e) {
                return strings[5];
            }
        } else {
            return defaultConfigName;
        }
        return defaultConfigName;
    }

    @Override
    public void onReload() {
        try {
            // Emptying the cache first makes the getConfig calls below re-read each file instead
            // of returning the cached objects.
            clearLoadedConfigs();
            // The directory is created only when at least one of the two resources exists. The
            // existence check uses the prefix from entry 3 and the creation uses entry 0.
            if (hasResource(strings[4]) || hasResource(strings[1]))
                if (!new File(strings[3] + getName()).exists())
                    new File(strings[0] + getName()).mkdir();
            if (pluginInfo().isUseDatabase()) {
                // Database use is switched on but no connection object exists: the plugin shuts
                // itself down and skips the config reload and bootstrap reload.
                if (sqlDatabase == null) {
                    getLoggingProvider().severe(strings[2]);
                    shutdown();
                    return;
                }
                if (sqlDatabase.isClosed())
                    sqlDatabase.openConnection();
            }
            // Rebuilds one config for each name that loadFile has recorded.
            getLoadedFiles().forEach(this::getConfig);
            // The presence check uses key entry 15, but the debug flag is read from key entry 11.
            if (mainConfig().contains(strings[15]))
                getLoggingProvider().setDebug(mainConfig().getBoolean(strings[11]));
            // Runs after the configs are rebuilt, so the bootstrap sees the fresh values.
            getLoaderBootstrap().reload();
            getLoggingProvider().info(strings[14]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BungeeCommand> getCommands() {
        return commands;
    }

    @Override
    public void shutdown() {
        // Only when the bootstrap's name matches entry 7 (ignoring case) are child plugins shut
        // down. Null loaders and null platform loaders are skipped. Every platform loader is cast
        // to BungeeLoader.
        if(getLoaderBootstrap().getName().equalsIgnoreCase(strings[7])) {
            if (!getPlugins().isEmpty()) {
                getPlugins().values().forEach(pluginLoader -> {
                    if(pluginLoader == null)
                        return;
                    BungeeLoader bungeeLoader = (BungeeLoader) pluginLoader.getPlatformLoader();
                    if(bungeeLoader == null)
                        return;
                    bungeeLoader.getBungeePluginLoader().shutdown();
                });
            }
        }
        // Unregisters listeners and commands before invalidate, for whichever plugin instance
        // getBungeePlugin picks.
        proxyServer().getPluginManager().unregisterListeners(getBungeePlugin());
        proxyServer().getPluginManager().unregisterCommands(getBungeePlugin());
        invalidate();
    }

    public File getConfigFile(String name) {
        return loadFile(name);
    }

    @Override
    public PluginConfig getDefaultConfig() {
        return getConfig(defaultConfigName);
    }

    @Override
    public PluginConfig getConfig(String file) {
        // Resolving the file first means it exists and is recorded before the YAML is read.
        File source = getConfigFile(file);
        // The cache is keyed by the simple file name, not the path, so equal names in different
        // subfolders share one entry.
        if (!getLoadedConfigs().asMap().containsKey(source.getName())) {
            YamlPluginConfig config = new YamlPluginConfig(this, source, loadYaml(file));
            getLoadedConfigs().put(source.getName(), config);
            return config;
        }
        // requireNonNull throws if the entry has left the cache between the check above and this
        // read.
        return (YamlPluginConfig) Objects.requireNonNull(getLoadedConfigs().getIfPresent(source.getName()));
    }

    public PluginPackageLoader getPackageLoader(Object object) {
        // A new loader is built on every call; nothing is reused.
        return new BungeePackageLoader(this, object);
    }

    public PluginConfig mainConfig() {
        return getConfig(defaultConfigName);
    }

    public PluginConfig getMessages() {
        // The messages file name is entry 6 followed by the lower-cased language id.
        return getConfig(strings[6] + getLanguage().getId().toLowerCase());
    }

    public ProxyServer proxyServer() {
        return ProxyServer.getInstance();
    }

    /**
     * Appends entry 9 when the name does not end with entry 12, then records the name once in the
     * loaded-files list.
     */
    public File loadFile(String file) {
        if (!file.endsWith(strings[12]))
            file += strings[9];
        File source = new File(getDataFolder(), file);
        source.getParentFile().mkdirs();

        if (!getLoadedFiles().contains(file))
            getLoadedFiles().add(file);
        if (file.contains(strings[16])) {
            // A subfolder named by the part before the first entry-18 separator is created.
            new File(getDataFolder(), file.split(strings[18])[0]).mkdir();
        }
        if (!source.exists()) {
            try {
                // The empty file is created before the copy, and copy failures are ignored. A
                // failed copy therefore leaves an empty file, which later calls see as existing
                // and never copy into again.
                source.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // When the name contains entry 8, the resource name is the second piece of a split
                // on entry 10; otherwise it is the full name.
                StreamCopier.copy(source, getResource(file.contains(strings[8]) ? file.split(strings[10])[1] : file));
            } catch (Exception ignored) {
            }
        }

        return source;
    }

    public Plugin getBungeePlugin() {
        // Non-legacy setups use the plugin from the EvvaLia singleton; legacy setups cast the
        // bootstrap's plugin.
        if (!isLegacy()) {
            return EvvaLia.getInstance().getPlugin();
        } else {
            return (Plugin) getLoaderBootstrap().getPlugin();
        }
    }

    public void keepSaveConfig() {
        keepSaveConfig(defaultConfigName);
    }

    /**
     * Catches and prints any load failure instead of rethrowing it; registerEvent does the same.
     */
    public void registerCommand(Class clazz) {
        try {
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerEvent(Class clazz) {
        try {
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void insertCommand(Object command) {
        // Throws ClassCastException for any object that is not a BungeeCommand.
        getCommands().add((BungeeCommand) command);
    }
    /**
     * Holds the 22 entries filled by the static block and used by index across this class.
     */
    private static String[] strings = new String[22];

    // Decodes the string table used by this class.
    static {
        int index = 0;
        char[] chars = "\u8aad\u8a65\u8c1d\u8bc9\u8c20\u8c06\u8bc4\u8bff\u8c22\u8abe\u8aad\u8abd\u8c13\u8c20\u8bff\u8c06\u8c10\u8c10\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8aba\u90f1\u8c0c\u8c21\u8c0c\u8c13\u8c0c\u8c22\u8c10\u8acd\u8c12\u8bfe\u8bff\u8bff\u8c10\u8c12\u8c21\u8bc4\u8bfe\u8bff\u8acd\u8bc4\u8c22\u8acd\u8bff\u8c20\u8bc9\u8bc9\u8aad\u8a65\u8c1d\u8bc9\u8c20\u8c06\u8bc4\u8bff\u8c22\u8abe\u8aad\u8a6b\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8abd\u8c13\u8c20\u8bff\u8c06\u8c10\u8c10\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8a9f\u8bc9\u8c0c\u8bff\u8c06\u8abe\u8bc8\u8c10\u8c22\u8c22\u8c0c\u8c06\u8c10\u8c22\u90ee\u8aad\u8a6a\u8aa9\u8c10\u8c0c\u8c07\u8bfd\u8bc9\u8c20\u8c06\u8bc4\u8bff\u8c22\u8aad\u8aac\u8abe\u8aad\u8ab1\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8aac\u8abe\u8aad\u8a6b\u8c11\u8c10\u8c13\u8c20\u8c06\u8a88\u8bc8\u8bfe\u8c11\u8c10\u8aad\u8ab1\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8a6b\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8ac1\u8c46\u8c0c\u8c02\u8c10\u8c21\u8c21\u8bc4\u8bff\u8c06\u8c22\u8acd\u8c23\u8c10\u8bc9\u8bfe\u8c0c\u8c11\u8c10\u8c11\u8acc\u8aad\u8a6b\u8c11\u8c10\u8c13\u8c20\u8c06\u8a88\u8bc8\u8bfe\u8c11\u8c10\u8aad\u8aac\u8abe\u8aad\u8ab1\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8aac\u8abe\u8aad\u8abd\u8c13\u8c20\u8bff\u8c06\u8c10\u8c10\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8ab1\u8abf\u8c14\u8bc8\u8bc9\u8aad\u8abd\u8c13\u8c20\u8bff\u8c06\u8c10\u8c10\u8c12\u8bfe\u8bff\u8c07\u8bc4\u8c06\u8abf\u8c14\u8bc8\u8bc9"
                .toCharArray();
        for (int i = 0; i < 256; i++) {
            // The same fixed arithmetic is applied to each of the first 256 characters.
            chars[i] = (char) ((((chars[i] - 10993 - 23089 - 40162 ^ 0xcbe4) - 53542 ^ 0xcc38 ^ 0x2ad9) - 29579 ^ 0x7fdc
                    ^ 0x4b5c) - 12717 ^ 0xc40e);
        }
        char[] decoded = new String(chars).toCharArray();
        int length = 256;
        int partLength;
        int start;
        // Each record is a two-char length header followed by the text. The step expression equals
        // start + partLength; for example, start 2 and size 3 give the next pos 5.
        for (int pos = 0; pos < length; pos = (start ^ partLength) + 2 * (start & partLength)) {
            char high = decoded[pos++];
            char low = decoded[pos++];
            // low is 16 bits, so masking with ~low keeps high<<16 intact, and size is high*65536 +
            // low.
            int size = (high << 16 & ~low) + low;
            char[] part = new char[size];
            for (int j = 0; j < size; j++) {
                int offset = j;
                int base = pos;
                // (base|offset)+(base&offset) equals base+offset, so this copies the record's
                // characters in order.
                part[j] = decoded[(base | offset) + (base & offset)];
            }
            strings[index++] = new String(part);
            partLength = size;
            start = pos;
        }
    }
}
