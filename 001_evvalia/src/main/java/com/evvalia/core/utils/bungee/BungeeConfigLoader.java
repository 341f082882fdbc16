package com.evvalia.core.utils.bungee;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.evvalia.core.platform.bungee.EvvaLia;
import com.evvalia.core.utils.crypto.BungeePackageLoader;
import com.evvalia.core.utils.crypto.EncryptedConfig;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Plugin;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for Bungee plugin loaders that handle configuration, commands, events, and resources.
 *
 * @param <T> The plugin type.
 */
public abstract class BungeeConfigLoader<T> extends PluginLoader<T> {
    private final List<BungeeCommand> commands = new ArrayList<>();
    private static final String BUNGEE_CONFIG_FILE = "bungeeconfig.yml";
    private static final String PROXY_CONFIG_FILE = "proxyconfig.yml";
    private static final String CONFIG_FILE = "config.yml";
    private String configName;

    /**
     * Constructs a new BungeeConfigLoader.
     *
     * @param plugin   The plugin instance.
     * @param bootstrap The loader bootstrap.
     */
    public BungeeConfigLoader(T plugin, LoaderBootstrap<T> bootstrap) {
        super(plugin, bootstrap);
    }

    /**
     * Constructs a new BungeeConfigLoader with custom platform features.
     *
     * @param plugin   The plugin instance.
     * @param bootstrap The loader bootstrap.
     * @param streamReader The stream reader.
     * @param loggingProvider The logging provider.
     */
    public BungeeConfigLoader(T plugin, LoaderBootstrap<T> bootstrap, StreamReader streamReader, LoggingProvider loggingProvider) {
        super(plugin, bootstrap, streamReader, loggingProvider);
    }

    /**
     * Resolves the primary configuration file name for the Bungee platform.
     * Checks for the existence of specific config files and returns the appropriate one.
     *
     * @return The resolved configuration file name.
     */
    public String resolveConfigName() {
        // The name is cached once resolved. It is only set here, so getMainConfig,
        // getDefaultConfig and keepSaveConfig depend on this having run first.
        if (configName != null) {
            return configName;
        }

        try {
            File bungeeConfigFile = new File(getDataFolder(), BUNGEE_CONFIG_FILE);
            boolean proxyBundled = hasResource(PROXY_CONFIG_FILE);
            boolean bungeeBundled = hasResource(BUNGEE_CONFIG_FILE);
            
            // Precedence: an existing bungeeconfig.yml on disk wins. With neither resource
            // bundled, config.yml is used. Otherwise proxyconfig.yml is used, even if only
            // bungeeconfig.yml is bundled, because resolveResourceName maps it back.
            if (bungeeConfigFile.exists()) {
                configName = BUNGEE_CONFIG_FILE;
            } else if (!proxyBundled && !bungeeBundled) {
                configName = CONFIG_FILE;
            } else {
                configName = PROXY_CONFIG_FILE;
            }

            loadFile(configName); // Copies this file if it doesn't exist
            
            return configName;
        } catch (Exception e) {
            // Nothing is cached on failure, so the next call tries again.
            return PROXY_CONFIG_FILE;
        }
    }

    /**
     * Converts a file name to a config file name for the Bungee platform.
     * Ensures the file name ends with .yml and handles platform-specific config files.
     *
     * @param file The original file name.
     * @return The config file name appropriate for Bungee.
     */
    protected String toConfigFileName(String file) {
        // For example, "messages" becomes "messages.yml" and "lang/en" becomes "lang/en.yml".
        if (!file.endsWith(".yml")) {
            file += ".yml";
        }

        // Either name, in any case, collapses to whichever of the two is on disk. An existing
        // bungeeconfig.yml takes precedence, otherwise proxyconfig.yml is used.
        if (file.equalsIgnoreCase(BUNGEE_CONFIG_FILE) || file.equalsIgnoreCase(PROXY_CONFIG_FILE)) {
            return new File(getDataFolder(), BUNGEE_CONFIG_FILE).exists() ? BUNGEE_CONFIG_FILE : PROXY_CONFIG_FILE;
        }

        return file;
    }

    /**
     * Resolves a resource name to the appropriate resource path for the Bungee platform.
     * Handles platform-specific resource naming conventions.
     *
     * @param file The file name.
     * @return The resolved resource name.
     */
    protected String resolveResourceName(String file) {
        String toConfigFileName = toConfigFileName(file);
        // The names are swapped when only the other resource is bundled, so either on-disk name
        // can be seeded from whichever file ships.
        if (toConfigFileName.equalsIgnoreCase(BUNGEE_CONFIG_FILE) && !hasResource(BUNGEE_CONFIG_FILE) && hasResource(PROXY_CONFIG_FILE))
            return PROXY_CONFIG_FILE;

        if (toConfigFileName.equalsIgnoreCase(PROXY_CONFIG_FILE) && !hasResource(PROXY_CONFIG_FILE))
            return BUNGEE_CONFIG_FILE;

        // Resources are looked up without their folder, keeping only the second segment:
        // "lang/messages_en.yml" gives "messages_en.yml".
        if (toConfigFileName.contains("/"))
            return toConfigFileName.split("/")[1];

        return toConfigFileName;
    }

    /**
     * Gets the list of registered commands.
     *
     * @return The list of commands.
     */
    public List<BungeeCommand> getCommands() {
        return commands;
    }

    /**
     * Registers an event listener class.
     *
     * @param clazz The event listener class to register.
     */
    public void registerEvent(Class<?> clazz) {
        try {
            // Load failures are printed and swallowed, so registration problems never reach the
            // caller.
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a command by its name, ID, or alias.
     *
     * @param command The command name, ID, or alias to search for.
     * @return The found PluginCommand, or null if not found.
     */
    public PluginCommand getCommand(String command) {
        for (BungeeCommand bungeeCommand : commands) {
            // Id and name ignore case. Aliases are checked with contains, so their case must
            // match. The first match in registration order wins.
            if (bungeeCommand.getId().equalsIgnoreCase(command) ||
                    bungeeCommand.getName().equalsIgnoreCase(command) ||
                    bungeeCommand.getCommandAliases().contains(command)) {
                return bungeeCommand;
            }
        }

        return null;
    }

    /**
     * Inserts a command into the commands list.
     *
     * @param object The command object to insert.
     */
    public void insertCommand(Object object) {
        // Throws ClassCastException for anything that is not a BungeeCommand.
        getCommands().add((BungeeCommand) object);
    }

    /**
     * Registers a command class with the plugin.
     *
     * @param clazz The command class to register.
     */
    public void registerCommand(Class<?> clazz) {
        try {
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the Bungee plugin instance used by this loader.
     *
     * @return The Bungee plugin instance.
     */
    public Plugin getPlugin2() {
        // Non-legacy loaders share the EvvaLia instance's plugin. Legacy ones use the plugin
        // held by their own bootstrap.
        if (!isLegacy()) {
            return EvvaLia.getInstance().getPlugin();
        }

        return (Plugin) getLoaderBootstrap().getPlugin();
    }

    /**
     * Gracefully shuts down the plugin and its components.
     * Unregisters all listeners and commands.
     */
    @Override
    public void shutdown() {
        // Only the loader named "EvvaLia" (any case) first shuts down every child plugin
        // loader. Null entries and null loaders are skipped.
        if (getLoaderBootstrap().getName().equalsIgnoreCase("EvvaLia")) {
            if (!getPlugins().isEmpty()) {
                getPlugins().values().forEach(pluginInfo -> {
                    if (pluginInfo == null) return;
                    BungeeLoader bungeeLoader = (BungeeLoader) pluginInfo.getPlatformLoader();
                    if (bungeeLoader == null) return;
                    bungeeLoader.getBungeePluginLoader()
                            .shutdown();
                });
            }
        }

        // Listeners and commands are unregistered before invalidate, while the plugin handle is
        // still available.
        getProxy().getPluginManager().unregisterListeners(getPlugin2());
        getProxy().getPluginManager().unregisterCommands(getPlugin2());

        invalidate();
    }

    /**
     * Handles the reload process for the plugin.
     * Clears loaded configs, reloads database connection, refreshes all configs,
     * and updates settings.
     */
    @Override
    public void onReload() {

        try {
            // Cached configs are dropped first, so the getConfig calls below rebuild them from
            // disk.
            clearLoadedConfigs();

            // Create config folder
            if (hasResource("config.yml") || hasResource("proxyconfig.yml") || hasResource("bungeeconfig.yml"))
                if (!new File("plugins/" + getName()).exists())
                    new File("plugins/" + getName()).mkdir();

            // A missing connection aborts the reload by shutting the plugin down. A failed reopen
            // is ignored and the reload continues.
            if (pluginInfo().isUseDatabase()) {
                if (sqlDatabase == null) {
                    getLoggingProvider().severe("Database connection is null");
                    shutdown();
                    return;
                }
                if (sqlDatabase.isClosed()) {
                    try {
                        sqlDatabase.openConnection();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Every file ever passed through loadFile is reread, not just the main config.
            getLoadedFiles().forEach(this::getConfig);

            // Debug mode is only changed when the key is present. Otherwise the current setting
            // stays.
            if (getMainConfig().contains("debug-mode"))
                getLoggingProvider().setDebug(getMainConfig().getBoolean("debug-mode"));

            // The bootstrap reloads after the configs are refreshed, so it sees the new values.
            getLoaderBootstrap().reload();

            getLoggingProvider().info("§aSettings reloaded!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the proxy server instance.
     *
     * @return The proxy server instance.
     */
    public ProxyServer getProxy() {
        return ProxyServer.getInstance();
    }

    /**
     * Gets the messages configuration for the current language.
     *
     * @return The messages configuration.
     */
    @Override
    public PluginConfig<?> getMessages() {
        // The language id is lower-cased: id "EN" resolves to "lang/messages_en.yml" once
        // toConfigFileName adds the extension.
        return getConfig("lang/messages_" + getLanguage().getId().toLowerCase());
    }

    /**
     * Gets the main configuration file for the plugin.
     *
     * @return The main plugin configuration.
     */
    public PluginConfig<?> getMainConfig() {
        return getConfig(configName);
    }

    /**
     * Gets the default configuration file for the plugin.
     *
     * @return The default plugin configuration.
     */
    @Override
    public PluginConfig<?> getDefaultConfig() {
        return getConfig(configName);
    }

    /**
     * Loads a YAML configuration file.
     *
     * @param file The file name to load.
     * @return The loaded YamlConfiguration, or null if an error occurred.
     */
    public YamlConfiguration loadYamlConfig(String file) {
        if (!file.endsWith(".yml")) {
            file += ".yml";
        }

        try {
            File f = new File(getDataFolder(), file);
            // A missing file is created and seeded from the bundled resource before parsing. An
            // IOException yields null.
            if (!f.exists()) {
                f = loadFile(file);
            }

            return YamlConfiguration.loadConfiguration(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets a configuration file by name.
     * Loads the file if it's not already loaded.
     *
     * @param file The name of the configuration file.
     * @return The loaded PluginConfig.
     *
     * @throws NullPointerException if the file cannot be loaded.
     */
    @Override
    public PluginConfig<?> getConfig(String file) {

        // convert config name
        file = toConfigFileName(file);

        File config = getConfigFile(file);

        // The cache is keyed by the bare file name without its folder.
        if (!getLoadedConfigs().asMap().containsKey(config.getName())) {
            EncryptedConfig encryptedConfig = new EncryptedConfig(this, config, loadYamlConfig(file));

            getLoadedConfigs().put(config.getName(), encryptedConfig);
            return encryptedConfig;
        }

        return (EncryptedConfig) Objects.requireNonNull(getLoadedConfigs().getIfPresent(config.getName()));
    }

    /**
     * Gets the configuration file for the specified file name.
     * Loads the file if it doesn't exist.
     *
     * @param file The name of the configuration file.
     * @return The configuration file.
     */
    public File getConfigFile(String file) {
        return loadFile(file);
    }

    /**
     * Loads a configuration file from the plugin's data folder.
     * Creates the file if it doesn't exist by copying a resource.
     *
     * @param file The name of the file to load.
     * @return The loaded file.
     */
    public File loadFile(String file) {
        // The name is normalised first, so getLoadedFiles only holds the resolved names used by
        // onReload.
        file = toConfigFileName(file);

        File dataFolder = getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File f = new File(dataFolder, file);

        if (!getLoadedFiles().contains(file))
            getLoadedFiles().add(file);

        // Handle folders
        if (file.contains("/")) {
            // Only the first path segment is created as a directory.
            String directory = file.split("/")[0];
            new File(dataFolder, directory).mkdir();
        }

        if (!f.exists()) {
            try {
                // The empty file is created before copying. If the resource is missing or the copy
                // fails, that empty file is still returned.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileCopier.writeStream(f, getResource(resolveResourceName(file)));
            } catch (Exception ex) {
                return f;
            }
            return f;
        } else
            return f;
    }

    /**
     * Gets a package loader for the specified object.
     * Used for registering listeners and other components.
     *
     * @param object The object to get a package loader for.
     * @return A PluginPackageLoader instance.
     */
    public PluginPackageLoader getPackageLoader(Object object) {
        // A new package loader is built on every call.
        return new BungeePackageLoader(this, object);
    }

    /**
     * Calls keepSaveConfig for the main configuration file.
     */
    public void keepSaveConfig() {
        keepSaveConfig(configName);
    }

    /**
     * Sends a plugin message to all Bungee servers.
     *
     * @param player Not used; the message goes to every server.
     * @param channel The message channel.
     * @param message The message to send.
     * @param params Additional parameters for the message.
     */
    @Override
    public void sendPluginMessage(@Nullable UniversalPlayer<?> player, @Nullable String channel, String message, String... params) {

        // A null channel falls back to "evvalia:bungee".
        if (channel == null)
            channel = "evvalia:bungee";

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // Payload layout is the message, then each parameter, each as a length-prefixed UTF string
        // of at most 65535 encoded bytes. Null parameters become empty strings, so receivers
        // always read the same count.
        out.writeUTF(message);

        if (params != null) {
            for (String s : params)
                out.writeUTF(s == null ? "" : s);
        }

        // The player argument is ignored, and the same bytes are sent to every registered server.
        for (ServerInfo serverInfo : ProxyServer.getInstance().getServers().values()) {
            serverInfo.sendData(channel, out.toByteArray());
        }
    }
}
