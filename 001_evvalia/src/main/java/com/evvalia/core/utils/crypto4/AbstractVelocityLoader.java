/*
 * Provides the Velocity side of the plugin loader: it picks which YAML file serves as the main
 * settings config, copies bundled resources into the data folder on first use, caches parsed
 * configs by file name, keeps the command list and broadcasts plugin messages to every registered
 * server. resolveConfigName sets configName, which getSettingsConfig, getDefaultConfig and
 * keepSaveConfig read, so it has to run before them. getConfig goes through resolveFileName and
 * loadFile, so each config access also records the file in the loaded-files list that onReload
 * walks. shutdown closes child databases, unregisters listeners and then invalidates the loader.
 */
package com.evvalia.core.utils.crypto4;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.evvalia.core.platform.velocity.EvvaLia;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.core.utils.secure.EncryptedConfig;
import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.platform.velocity.command.VelocityCommand;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractVelocityLoader<T> extends PluginLoader<T> {

    /**
     * Filled by insertCommand; getCommand searches it in insertion order and returns the first
     * match.
     */
    private final List<VelocityCommand> commands;

    private static final String BUNGEE_CONFIG_FILE = "bungeeconfig.yml";
    private static final String PROXY_CONFIG_FILE = "proxyconfig.yml";
    private static final String CONFIG_FILE = "config.yml";

    /**
     * Null until resolveConfigName assigns it; the settings getters and keepSaveConfig pass it on
     * as is.
     */
    private String configName;

    public AbstractVelocityLoader(T plugin, LoaderBootstrap<T> loaderBootstrap) {
        super(plugin, loaderBootstrap);
        this.commands = new ArrayList<>();
    }

    public AbstractVelocityLoader(T plugin, LoaderBootstrap<T> loaderBootstrap, StreamReader streamReader, LoggingProvider loggingProvider) {
        super(plugin, loaderBootstrap, streamReader, loggingProvider);
        this.commands = new ArrayList<>();
    }

    /**
     * Chooses the main config once: an existing bungeeconfig.yml on disk wins; if the jar bundles
     * neither proxy file, plain config.yml is used; otherwise proxyconfig.yml. For example, a
     * fresh install whose jar holds only proxyconfig.yml gets proxyconfig.yml, which loadFile then
     * creates from the resource. On an exception the method returns proxyconfig.yml without
     * storing it in configName.
     */
    public String resolveConfigName() {

        if (this.configName != null)
            return this.configName;

        try {
            final File bungeeConfig = new File(this.getDataFolder(), BUNGEE_CONFIG_FILE);
            final boolean hasProxyConfig = this.hasResource(PROXY_CONFIG_FILE);
            final boolean hasBungeeConfig = this.hasResource(BUNGEE_CONFIG_FILE);

            if (bungeeConfig.exists())
                this.configName = BUNGEE_CONFIG_FILE;
            else if (!hasProxyConfig && !hasBungeeConfig)
                this.configName = CONFIG_FILE;
            else this.configName = PROXY_CONFIG_FILE;

            this.loadFile(this.configName);

            return this.configName;
        } catch (Exception ignored) {}

        return PROXY_CONFIG_FILE;
    }

    // Both proxy config names resolve to whichever one exists on disk
    protected String resolveFileName(String fileName) {

        // Names are normalised to a .yml suffix first, so "lang/messages_en" and
        // "lang/messages_en.yml" map to the same file.
        if (!fileName.endsWith(".yml"))
            fileName += ".yml";

        // The match ignores case, so "ProxyConfig.yml" resolves the same way.
        if (fileName.equalsIgnoreCase(BUNGEE_CONFIG_FILE) || fileName.equalsIgnoreCase(PROXY_CONFIG_FILE))
            return new File(this.getDataFolder(), BUNGEE_CONFIG_FILE).exists() ? BUNGEE_CONFIG_FILE : PROXY_CONFIG_FILE;

        return fileName;
    }

    /**
     * Maps a data-folder file name to the bundled resource to copy from. When the disk name is
     * bungeeconfig.yml but the jar only bundles proxyconfig.yml, the proxy resource is used, and
     * the reverse for proxyconfig.yml. A nested name keeps only its second path segment, so
     * "lang/messages_en.yml" becomes "messages_en.yml".
     */
    protected String resolveResourceName(String fileName) {
        final String resolvedName = resolveFileName(fileName);

        if (resolvedName.equalsIgnoreCase(BUNGEE_CONFIG_FILE) && !this.hasResource(BUNGEE_CONFIG_FILE) && this.hasResource(PROXY_CONFIG_FILE))
            return PROXY_CONFIG_FILE;

        if (resolvedName.equalsIgnoreCase(PROXY_CONFIG_FILE) && !this.hasResource(PROXY_CONFIG_FILE))
            return BUNGEE_CONFIG_FILE;

        if (resolvedName.contains("/"))
            return resolvedName.split("/")[1];

        return resolvedName;
    }

    public List<VelocityCommand> getCommands() {
        return commands;
    }

    /**
     * Hands the class to a fresh VelocityPackageLoader; failures are printed and otherwise
     * ignored.
     */
    public void registerEvent(Class<?> event) {
        try {
            this.getPackageLoader(this).load(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids and names match ignoring case, but aliases are checked with an exact-case contains.
     * Returns null when nothing matches.
     */
    public PluginCommand getCommand(String s) {
        for (VelocityCommand command : commands) {
            if (command.getId().equalsIgnoreCase(s) || command.getName().equalsIgnoreCase(s) || command.getCommandAliases().contains(s))
                return command;
        }
        return null;
    }

    /**
     * The argument must be a VelocityCommand; anything else fails with a ClassCastException.
     */
    public void insertCommand(Object command) {
        getCommands().add((VelocityCommand) command);
    }

    /**
     * Same path as registerEvent; the package loader decides how the class is registered.
     */
    public void registerCommand(Class<?> command) {
        try {
            this.getPackageLoader(this).load(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-legacy loaders report the shared EvvaLia plugin instance, legacy ones their own
     * bootstrap's plugin; shutdown unregisters listeners against this value.
     */
    public Object getPlatformPlugin() {
        if (!this.isLegacy()) return EvvaLia.getInstance().getPlugin();
        return this.getLoaderBootstrap().getPlugin();
    }

    @Override
    public void shutdown() {

        // Only the loader named EvvaLia closes the databases of every child loader. Errors are
        // swallowed so one failing close does not skip the rest.
        if (this.getLoaderBootstrap().getName().equalsIgnoreCase("EvvaLia") && !this.getPlugins().isEmpty()) {
            this.getPlugins().values().forEach(loader -> {
                if (loader == null)
                    return;

                try {
                    if (loader.getSqlDatabase() != null)
                        loader.getSqlDatabase().close();
                } catch (Throwable ignored) { }
            });
        }

        ProxyServer server = this.getProxyServer();

        // Listener removal errors are ignored so that invalidate still runs.
        try {
            server.getEventManager().unregisterListeners(this.getPlatformPlugin());
        } catch (Throwable ignored) {}

        this.invalidate();
    }

    @Override
    public void onReload() {
        // Order matters: cached configs are cleared first so the later getConfig calls reparse
        // each file, the database is reopened if closed, and only then does the bootstrap reload
        // with the fresh settings. Any exception is printed and skips the remaining steps.
        try {
            clearLoadedConfigs();

            if (this.hasResource(CONFIG_FILE) || this.hasResource(PROXY_CONFIG_FILE) || this.hasResource(BUNGEE_CONFIG_FILE)) {
                // The folder is plugins/ plus the loader name, relative to the working directory,
                // and is only created when one of the three config resources is bundled.
                File file = new File("plugins/" + this.getName());

                if (!file.exists())
                    file.mkdir();
            }

            if (this.pluginInfo().isUseDatabase()) {

                // A loader that needs a database but has none is shut down instead of reloaded.
                if (this.sqlDatabase == null) {
                    getLoggingProvider().severe("Database connection is null");
                    this.shutdown();
                    return;
                }

                // A failed reopen is ignored and the reload goes on with the closed connection.
                if (this.sqlDatabase.isClosed()) {
                    try {
                        this.sqlDatabase.openConnection();
                    } catch (Exception ignored) {}
                }
            }


            // Reparses every file name recorded by loadFile back into the config cache.
            this.getLoadedFiles().forEach(this::getConfig);

            // debug-mode is applied only when present, so a missing key keeps the current debug
            // setting.
            if (this.getSettingsConfig().contains("debug-mode"))
                this.getLoggingProvider().setDebug(this.getSettingsConfig().getBoolean("debug-mode"));

            this.getLoaderBootstrap().reload();

            getLoggingProvider().info("§aSettings reloaded!");

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public ProxyServer getProxyServer() {
        return EvvaLia.getInstance().getPlugin().getProxy();
    }

    @Override
    public PluginConfig<?> getMessages() {
        // The language id is lower-cased, so language EN reads lang/messages_en.yml, which
        // loadFile creates from the bundled messages_en.yml when missing.
        String lang = getLanguage().getId().toLowerCase();

        return this.getConfig("lang/messages_" + lang);
    }

    public PluginConfig<?> getSettingsConfig() {
        return getConfig(this.configName);
    }

    @Override
    public PluginConfig<?> getDefaultConfig() {
        return getConfig(this.configName);
    }

    /**
     * A missing file is first created from its resource; an IOException while loading yields null.
     */
    public YamlConfiguration loadYamlConfig(String file) {

        if (!file.endsWith(".yml"))
            file += ".yml";

        try {
            File configFile = new File(this.getDataFolder(), file);

            if (!configFile.exists())
                configFile = this.loadFile(file);

            return YamlConfiguration.loadConfiguration(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The cache key is file.getName(), the name without its folder. The first call parses the YAML
     * and wraps it in an EncryptedConfig; later calls return the cached instance.
     */
    @Override
    public PluginConfig<?> getConfig(String fileName) {

        fileName = this.resolveFileName(fileName);

        File file = this.resolveConfigFile(fileName);

        if (!this.getLoadedConfigs().asMap().containsKey(file.getName())) {
            EncryptedConfig config = new EncryptedConfig(this, file, this.loadYamlConfig(fileName));

            this.getLoadedConfigs().put(file.getName(), config);

            return config;
        } else return (EncryptedConfig) Objects.requireNonNull(this.getLoadedConfigs().getIfPresent(file.getName()));
    }

    public File resolveConfigFile(String fileName) {
        return this.loadFile(fileName);
    }

    /**
     * Creates the data folder and one level of subfolder, records the name in the loaded-files
     * list once, and when the file is absent creates it empty and then fills it from the matching
     * bundled resource. A missing resource leaves the empty file in place because the copy error
     * is ignored.
     */
    public File loadFile(String fileName) {

        fileName = this.resolveFileName(fileName);

        File dataFolder = this.getDataFolder();

        if (!dataFolder.exists())
            dataFolder.mkdirs();

        File file = new File(dataFolder, fileName);

        if (!this.getLoadedFiles().contains(fileName))
            this.getLoadedFiles().add(fileName);

        // Only the first path segment is created, so names may be at most one folder deep.
        if (fileName.contains("/")) {
            new File(dataFolder, fileName.split("/")[0]).mkdir();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileCopier.writeStream(file, this.getResource(resolveResourceName(fileName)));
            } catch (Exception ignored) {}
        }

        return file;
    }

    /**
     * A new package loader is built on every call; nothing is cached.
     */
    public PluginPackageLoader getPackageLoader(Object object) {
        return new VelocityPackageLoader(this, object);
    }

    /**
     * Saves the main settings file chosen by resolveConfigName.
     */
    public void keepSaveConfig() {
        this.keepSaveConfig(this.configName);
    }

    public abstract PluginContainer getPluginContainer();

    @Override
    public void sendPluginMessage(@Nullable UniversalPlayer<?> player, @Nullable String channel, String subchannel, String... message) {
        // A null channel falls back to evvalia:bungee.
        if (channel == null)
            channel = "evvalia:bungee";

        // The payload is the subchannel followed by each message in modified UTF-8; null entries
        // are written as empty strings so the receiver reads the same number of fields.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(subchannel);

        if (message != null) {
            for (String m : message)
                out.writeUTF(m == null ? "" : m);
        }

        final String namespace;
        final String value;

        // "evvalia:bungee" splits at the first colon into namespace and name; a channel without a
        // colon, like "sync", becomes evvalia:sync.
        if (channel.contains(":")) {
            String[] split = channel.split(":", 2);
            namespace = split[0];
            value = split[1];
        } else {
            namespace = "evvalia";
            value = channel;
        }

        MinecraftChannelIdentifier channelIdentifier = MinecraftChannelIdentifier.create(namespace, value);

        // The same bytes go to every registered server; a failure on one server is ignored so the
        // rest still receive the message.
        for (RegisteredServer server : this.getProxyServer().getAllServers()) {
            try {
                server.sendPluginMessage(channelIdentifier, out.toByteArray());
            } catch (Throwable ignored) {}
        }
    }
}
