package com.evvalia.plugins;

import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.loader.interfaces.PluginLoaderInterface;
import com.evvalia.plugins.platform.bukkit.placeholders.Placeholders;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

/**
 * Base for one plugin on a given platform. Every instance adds itself to a shared static cache
 * keyed by plugin name as it is constructed.
 */
public abstract class PluginLoader<T> {

    /**
     * Registry shared by all plugins. Entries are keyed by PluginInfo plugin name, so a second
     * loader under the same name replaces the first.
     */
    private static final Cache<String, PluginLoader<?>> plugins = Caffeine.newBuilder().build();

    private static boolean bungeeDetect;

    private static PluginLoaderInterface loaderInterface;

    private final T platformLoader;
    private final LoaderBootstrap<T> loaderBootstrap;
    private final StreamReader pluginClassLoader;

    public AbstractDatabase sqlDatabase;

    public PluginLoader(T platformLoader, LoaderBootstrap<T> loaderBootstrap) {
        this.platformLoader = platformLoader;
        this.loaderBootstrap = loaderBootstrap;
        // This constructor never has a stream reader, so getPluginClassLoader returns null for
        // loaders built through it.
        this.pluginClassLoader =  null;
        loggingProvider = new GenericLoggingProvider();
        // Registration runs inside the constructor and calls the abstract pluginInfo(). A subclass
        // whose pluginInfo() reads its own fields will see them still unset at this point.
        initialize();
    }

    public PluginLoader(T platformLoader, LoaderBootstrap<T> loaderBootstrap, StreamReader pluginClassLoader, LoggingProvider loggingProvider) {
        this.platformLoader = platformLoader;
        this.loaderBootstrap = loaderBootstrap;
        this.pluginClassLoader = pluginClassLoader;
        this.loggingProvider = loggingProvider;
        initialize();
    }

    /**
     * Gets all plugins instances that are currently registered.
     * @return Copy of the map of plugin instances by name
     */
    public static HashMap<String, PluginLoader<?>> getPlugins() {
        // Returns a new map on each call. Changes to it do not reach the registry, and later
        // registrations do not show up in it.
        return new HashMap<>(plugins.asMap());
    }

    /**
     * Checks if a specific class is present in the runtime environment.
     *
     * @param className The full name of the class to check.
     * @return True if the class is found, otherwise false.
     */
    public static boolean hasClass(String className) {
        try {
            // Class.forName also runs the class's static initializer. Any error thrown there, not
            // only ClassNotFoundException, makes this return false.
            Class.forName(className);
            return true;
        } catch (Throwable tr) {
            return false;
        }
    }

    public static boolean isBungeeDetect() {
        return bungeeDetect;
    }

    public static void setBungeeDetect(boolean bungeeDetect) {
        PluginLoader.bungeeDetect = bungeeDetect;
    }

    public static PluginLoaderInterface getLoaderInterface() {
        return loaderInterface;
    }

    public static Language getLanguage() {
        // Fills a null language with UNDEFINED on first read, so callers never get null from here.
        return Language.language == null ? (Language.language = Language.UNDEFINED) : Language.language;
    }

    public static PluginLoader<?> getCore() {
        // Looks up the exact key "EvvaLia", which is case-sensitive, unlike isCore. Returns
        // null until a plugin registers under that name.
        return getPlugins().get("EvvaLia");
    }

    /**
     * Sets the shared PluginLoaderInterface; ignored if one is already set.
     *
     * @param loaderInterface PluginLoaderInterface
     */
    public static void init(PluginLoaderInterface loaderInterface) {
        // The first call wins. Later calls, even with a different interface, have no effect.
        if (PluginLoader.loaderInterface != null) return;
        PluginLoader.loaderInterface = loaderInterface;
    }

    private Placeholders placeholders;

    public Placeholders getPlaceholders() {
        return placeholders;
    }

    public void setPlaceholders(Placeholders placeholders) {
        // Only the first non-null value is stored and registered. A null argument fails on
        // register() while the field is still unset.
        if (this.placeholders != null) return;
        this.placeholders = placeholders;
        this.placeholders.register();
    }

    public String getProductId() {
        // Throws if PluginInfo has no product ids.
        return getPluginInfo().getProductIds()[0];
    }

    public String[] getProductIds() {
        return getPluginInfo().getProductIds();
    }

    public String getName() {
        return loaderBootstrap.getName();
    }

    public String getVersion() {
        return getPluginDescription().getVersion();
    }

    /**
     * Checks whether this plugin is the main plugin.
     * @return true if the plugin name is 'EvvaLia' (ignoring case)
     */
    public boolean isCore() {
        return getName().equalsIgnoreCase("evvalia");
    }

    public abstract String getNewVersion();

    public void clearLoadedConfigs() {
        // The old cache is emptied before it is replaced, so any holder of the previous cache
        // reference sees no entries.
        if (loadedConfigs != null) {
            loadedConfigs.cleanUp();
            loadedConfigs.invalidateAll();
            loadedConfigs = null;
        }

        loadedConfigs = Caffeine.newBuilder().build();
    }

    @Getter
    private Cache<String, PluginConfig<?>> loadedConfigs = Caffeine.newBuilder()
            .build();

    @Getter
    private List<String> loadedFiles = new ArrayList<>();

    @Getter
    private Cache<String, PluginAddon> addons = Caffeine.newBuilder()
            .build();

    public abstract void loadAddons(@SuppressWarnings("unchecked") final PluginAddon... addon);

    public abstract boolean isPremium();

    public abstract PluginProduct getProduct();

    public <T> T getPlatformLoader(Class<T> loader) {
        // This is an unchecked cast. A wrong class argument fails only where the result is used,
        // not here.
        return (T) this.platformLoader;
    }

    public T getPlatformLoader() {
        return this.platformLoader;
    }

    public LoaderBootstrap<T> getLoaderBootstrap() {
        return loaderBootstrap;
    }

    public StreamReader getPluginClassLoader() {
        return pluginClassLoader;
    }

    private LoggingProvider loggingProvider;

    public LoggingProvider getLoggingProvider() {
        // When no provider is set, a fresh GenericLoggingProvider is made on each call and is not
        // stored.
        return loggingProvider == null ? new GenericLoggingProvider() : loggingProvider;
    }

    public void setLoggingProvider(LoggingProvider loggingProvider) {
        this.loggingProvider = loggingProvider;
    }

    public abstract LoggingProvider getLoggingProvider(String name);

    public boolean canUpdate() {
        // Update support depends only on Gson being loadable at runtime.
        return hasClass("com.google.gson.Gson");
    }

    private void initialize() {
        // Registering under a name that is already present replaces the earlier loader.
        plugins.put(getPluginInfo().getPluginName(), this);
    }

    public void invalidate() {
        plugins.invalidate(getPluginInfo().getPluginName());
    }

    /**
     * Register multiple events to an implemented class.
     * @param classes Array of events to register
     */
    public void registerEvents(final Class<?>... classes) {
        for (final Class<?> clas : classes) {
            registerEvent(clas);
        }
    }

    /**
     * Register single event.
     * @param event Event to register
     */
    public abstract void registerEvent(final Class<?> event);

    /**
     * Register multiple commands to an implemented class.
     * @param classes Array of commands to register
     */
    public void registerCommand(final Class<?>... classes) {
        for (final Class<?> clas : classes) {
            // Resolves to the abstract single-class overload, not a recursive call, because a
            // Class argument matches that signature more specifically.
            registerCommand(clas);
        }
    }

    /**
     * Insert already constructed command.
     * @param command Command to insert
     */
    public abstract void insertCommand(Object command);

    /**
     * Register single command.
     * @param command Command to register
     */
    public abstract void registerCommand(final Class<?> command);

    public abstract void shutdown();

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract void onLoad();

    public abstract void onReload();

    public abstract boolean isEnabled();

    public abstract boolean isLegacy();

    private PluginInfo pluginInfo;

    public PluginInfo getPluginInfo() {
        // Built lazily from pluginInfo() on first use, then cached. Later changes in pluginInfo()
        // are not seen.
        return pluginInfo == null ? pluginInfo = pluginInfo() : pluginInfo;
    }

    public abstract PluginInfo pluginInfo();

    public boolean isRegistered() {
        return plugins.asMap().containsKey(getPluginInfo().getPluginName());
    }

    private boolean bungeeMode;

    public boolean isBungeeMode() {
        return bungeeMode;
    }

    public void setBungeeMode(boolean bungeeMode) {
        this.bungeeMode = bungeeMode;
    }

    public abstract File getPluginFile();

    public abstract int getServerPort();

    public abstract InputStreamReader getResourceAsReader(final String path);

    public abstract InputStream getResource(final String path);

    /**
     * Gets the plugin's main folder on the server.
     * @return Plugin's main folder in server
     */
    public File getDataFolder() {
        // The path is relative to the process working directory, not to getPluginFile().
        return new File("plugins/" + getName());
    }

    public abstract PluginConfig<?> loadConfig(String name, InputStream stream);

    public abstract PluginConfig<?> getConfig(String name);

    public PluginConfig<?> getMessages() {
        // Config name example: language id "EN_US" gives "lang/messages_en_us". There is no file
        // extension, unlike "config.yml".
        return getConfig("lang/messages_"+ getLanguage().getId().toLowerCase());
    }

    /**
     * Gets the project's default configuration, with "config.yml" as the fixed value.
     *
     * @return A PluginConfig object loaded with the project's predefined configuration.
     */
    public PluginConfig<?> getDefaultConfig() {
        return getConfig("config.yml");
    }

    public AbstractDatabase getSqlDatabase() {
        return sqlDatabase;
    }

    public abstract PluginDescription getPluginDescription();

    private File getFile(final String directFile) {
        return loadFile(directFile);
    }

    public void loadFiles(final String... names) {
        for (final String name : names) {
            loadFile(name);
        }
    }

    public abstract File loadFile(final String fileName);

    public abstract PluginPackageLoader getPackageLoader(final Object source);

    public abstract void keepSaveConfig();

    public abstract void keepSaveConfig(final String... names);

    public abstract void keepSaveConfig(final String name);

    public abstract void loadConfigUtil(final File toDirectory, final InputStream stream);

    public abstract void copyConfigUtil(final File fromDirectory, final File toDirectory);

    public abstract void runSync(final Runnable task);

    public abstract void runAsync(final Runnable task);

}
