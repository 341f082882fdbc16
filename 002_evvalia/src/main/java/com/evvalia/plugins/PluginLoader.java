package com.evvalia.plugins;

import com.google.common.io.ByteArrayDataInput;
import com.evvalia.plugins.PluginAddon;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.loader.interfaces.PluginLoaderInterface;
import com.evvalia.plugins.platform.bukkit.placeholders.Placeholders;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.md_5.bungee.api.ProxyServer;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.Nullable;

/**
 * Base for one platform's plugin instance. Construction registers the instance in the static
 * plugin registry under its plugin name. Subclasses therefore exist only once per name.
 */
@Getter
@SuppressWarnings({"unused"})
public abstract class PluginLoader<T> {

    // A shared mutable list that getRegisteredCommands returns directly, so callers change the
    // list itself.
    private static List<String> registeredCommands = new ArrayList<>();
    // Registries built with no size or expiry limits, so entries stay until removed. Plugins are
    // keyed by PluginInfo plugin name, addons by addon id.
    private static final Cache<String, PluginLoader<?>> plugins = Caffeine.newBuilder().build();
    private static final Cache<String, PluginAddon> addons = Caffeine.newBuilder().build();
    /** Flag to enable BungeeCord detection mode. */
    @Setter
    @Getter
    private static boolean bungeeDetect;
    /** Implementation of the plugin loader interface. */
    @Getter
    private static PluginLoaderInterface loaderInterface;
    private final T platformLoader;
    private final LoaderBootstrap<T> loaderBootstrap;
    private final StreamReader pluginClassLoader;
    public AbstractDatabase sqlDatabase;
    private List<String> loadedFiles = new ArrayList<>();
    private Cache<String, PluginConfig<?>> loadedConfigs = Caffeine.newBuilder().build();
    /** Logging provider for this plugin. */
    private LoggingProvider loggingProvider;
    private PluginInfo pluginInfo;
    /** Placeholder processor for messages. */
    private Placeholders placeholders;
    private List<PluginCommand> pluginCommands = new ArrayList<>();
    /** Indicates if this plugin is running in BungeeCord mode. */
    @Setter
    @Getter
    private boolean bungeeMode;
    private QuadConsumer<String, String, UniversalPlayer<?>, ByteArrayDataInput> proxyListener;

    // Both constructors call initialize(), which calls the abstract pluginInfo() before the
    // subclass constructor body runs. Subclass instance fields are still unset at that point, so
    // pluginInfo() must not depend on them.
    public PluginLoader(T platformLoader, LoaderBootstrap<T> loaderBootstrap) {
        this.platformLoader = platformLoader;
        this.loaderBootstrap = loaderBootstrap;
        this.pluginClassLoader = null;
        this.loggingProvider = new GenericLoggingProvider();
        initialize();
    }

    public PluginLoader(T platformLoader, LoaderBootstrap<T> loaderBootstrap,
                        StreamReader pluginClassLoader, LoggingProvider loggingProvider) {
        this.platformLoader = platformLoader;
        this.loaderBootstrap = loaderBootstrap;
        this.pluginClassLoader = pluginClassLoader;
        this.loggingProvider = loggingProvider;
        initialize();
    }

    // Matches the primary product id or the name, ignoring case. The first match in registry
    // iteration order wins, and null means no match.
    public static PluginLoader<?> getPlugin(String value) {
        for (PluginLoader<?> pluginLoader : plugins.asMap().values())
            if (pluginLoader.getProductId().equalsIgnoreCase(value) || pluginLoader.getName().equalsIgnoreCase(value))
                return pluginLoader;
        return null;
    }

    /**
     * Gets all loaded plugins.
     *
     * @return map of plugin names to plugin loaders
     */
    public static HashMap<String, PluginLoader<?>> getPlugins() {
        // Returns a copy, so callers cannot add to or remove from the registry through it.
        return new HashMap<>(plugins.asMap());
    }

    /**
     * Gets all loaded plugin addons.
     *
     * @return map of addon ids to addon instances
     */
    public static HashMap<String, PluginAddon> getAddons() {
        return new HashMap<>(addons.asMap());
    }

    /**
     * Gets a plugin addon by name or id.
     *
     * @param value name or id of the addon
     * @return the addon or null if not found
     */
    public static PluginAddon getAddon(String value) {
        for (PluginAddon pluginAddon : addons.asMap().values())
            if (pluginAddon.getName().equalsIgnoreCase(value) || pluginAddon.getId().equalsIgnoreCase(value))
                return pluginAddon;
        return null;
    }

    /**
     * Registers a plugin addon.
     *
     * @param addon the addon to register
     */
    public static void registerAddon(PluginAddon addon) {
        // The first addon registered under an id wins, and later ones with the same id are
        // dropped.
        if (addons.asMap().containsKey(addon.getId()))
            return;
        addons.put(addon.getId(), addon);
    }

    /**
     * Checks if an addon with the given name or id exists.
     *
     * @param value name or id of the addon
     * @return true if the addon exists, false otherwise
     */
    public static boolean hasAddon(String value) {
        return getAddon(value) != null;
    }

    /**
     * Checks if a class exists in the classpath.
     *
     * @param className the fully qualified class name
     * @return true if the class exists, false otherwise
     */
    public static boolean hasClass(String className) {
        // Catches Throwable so linkage and initialization errors also count as "not present".
        // Class.forName also initializes the class when it is found.
        try {
            Class.forName(className);
            return true;
        } catch (Throwable tr) {
            return false;
        }
    }

    public static Language getLanguage() {
        // An unset language is replaced by UNDEFINED and stored, so this never returns null.
        return Language.language == null ? (Language.language = Language.UNDEFINED) : Language.language;
    }

    public static PluginLoader<?> getCore() {
        // An exact, case-sensitive map lookup, while isCore compares ignoring case. The core must
        // register under exactly "EvvaLia", and the result is null before it does.
        return getPlugins().get("EvvaLia");
    }

    /**
     * Sets the loader interface. Only the first call has an effect; later calls are ignored.
     *
     * @param loaderInterface the loader interface to use
     */
    public static void init(PluginLoaderInterface loaderInterface) {
        // The first non-null interface is kept for the life of the class.
        if (PluginLoader.loaderInterface != null)
            return;
        PluginLoader.loaderInterface = loaderInterface;
    }

    public Placeholders getPlaceholders() {
        return placeholders;
    }

    public void setPlaceholders(Placeholders placeholders) {
        // Only the first processor is stored and registered. Later calls are ignored, even with a
        // different processor.
        if (this.placeholders != null) return;
        this.placeholders = placeholders;
        this.placeholders.register();
    }

    public String getProductId() {
        // The first product id is treated as the primary one. An empty id array throws
        // ArrayIndexOutOfBoundsException here and in getPlugin.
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

    public boolean isCore() {
        return getName().equalsIgnoreCase("evvalia");
    }

    public abstract String getNewVersion();

    public abstract IPluginUpdater getUpdater();

    // Always leaves an empty, usable cache, whether or not one existed before.
    public void clearLoadedConfigs() {
        if (loadedConfigs != null) {
            loadedConfigs.cleanUp();
            loadedConfigs.invalidateAll();
            loadedConfigs = null;
        }

        loadedConfigs = Caffeine.newBuilder().build();
    }

    public static List<String> getRegisteredCommands() {
        return registeredCommands;
    }

    public abstract boolean isPremium();

    public abstract PluginProduct getProduct();

    @SuppressWarnings({"unchecked"})
    public <T> T getPlatformLoader(Class<T> loader) {
        // An unchecked cast: asking for the wrong class fails with ClassCastException where the
        // caller uses the result.
        return (T) platformLoader;
    }

    public T getPlatformLoader() {
        return platformLoader;
    }

    public LoggingProvider getLoggingProvider() {
        // When no provider is set, a new GenericLoggingProvider is returned on every call and is
        // not stored.
        return loggingProvider == null ? new GenericLoggingProvider() : loggingProvider;
    }

    public void setLoggingProvider(LoggingProvider loggingProvider) {
        this.loggingProvider = loggingProvider;
    }

    public abstract LoggingProvider getLoggingProvider(String prefix);

    public boolean canUpdate() {
        // Updating needs Gson on the classpath.
        return hasClass("com.google.gson.Gson");
    }

    private void initialize() {
        // A second loader with the same plugin name replaces the first in the registry.
        plugins.put(getPluginInfo().getPluginName(), this);
    }

    public void invalidate() {
        plugins.invalidate(getPluginInfo().getPluginName());
    }

    public void registerEvents(Class<?>... classes) {
        for (Class<?> clas : classes) registerEvent(clas);
    }

    public void insertPluginCommand(PluginCommand pluginCommand) {
        pluginCommands.add(pluginCommand);
    }

    public List<PluginCommand> getPluginCommands() {
        return pluginCommands;
    }

    public abstract PluginCommand getCommand(String name);

    public abstract void registerEvent(Class<?> clas);

    public void registerCommand(Class<?>... classes) {
        for (Class<?> clas : classes) registerCommand(clas);
    }

    public abstract void insertCommand(Object cmd);

    public abstract void registerCommand(Class<?> clas);

    public abstract void shutdown();

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract void onLoad();

    public abstract void onReload();

    public abstract boolean isEnabled();

    public abstract boolean isLegacy();

    public PluginInfo getPluginInfo() {
        // Computes pluginInfo() on first use and caches it.
        PluginInfo pluginInfo = this.pluginInfo;
        if (pluginInfo == null)
            return this.pluginInfo = pluginInfo();
        return pluginInfo;
    }

    public abstract PluginInfo pluginInfo();

    public boolean isRegistered() {
        return plugins.asMap().containsKey(getPluginInfo().getPluginName());
    }

    public abstract File getPluginFile();

    public abstract int getServerPort();

    public abstract InputStreamReader getResourceAsReader(String path);

    public abstract InputStream getResource(String path);

    /**
     * Tells whether the plugin bundles a resource, closing the stream opened to find out.
     */
    protected boolean hasResource(String path) {
        try (InputStream stream = getResource(path)) {
            return stream != null;
        } catch (IOException ignored) {
            return true;
        }
    }

    public File getDataFolder() {
        // The path is relative to the process working directory: "plugins/<name>".
        return new File("plugins", getName());
    }

    public abstract PluginConfig<?> loadConfig(String name, InputStream inputStream);

    public abstract PluginConfig<?> getConfig(String name);

    public PluginConfig<?> getMessages() {
        // The path is built from the lower-cased language id, e.g. id "EN" gives
        // "lang/messages_en".
        return getConfig("lang/messages_" + getLanguage().getId().toLowerCase());
    }

    public PluginConfig<?> getDefaultConfig() {
        return getConfig("config.yml");
    }

    public AbstractDatabase getSqlDatabase() {
        return sqlDatabase;
    }

    /**
     * Gets the plugin description from the plugin.yml file.
     *
     * @return the plugin description
     */
    public abstract PluginDescription getPluginDescription();

    private File getFile(String directFile) {
        return loadFile(directFile);
    }

    public void loadFiles(String... files) {
        for (String file : files)
            loadFile(file);
    }

    public abstract void sendPluginMessage(@Nullable UniversalPlayer<?> messageTarget,
                                           @Nullable String toCheckPermission, String message, String... args);

    public abstract File loadFile(String fileName);

    public abstract PluginPackageLoader getPackageLoader(Object packaged);

    public abstract void keepSaveConfig();

    public abstract void keepSaveConfig(String... list);

    public abstract void keepSaveConfig(String save);

    public abstract void loadConfigUtil(File source, InputStream src);

    public abstract void copyConfigUtil(File source, File override);

    public abstract void runSync(Runnable task);

    public abstract void runAsync(Runnable task);

    public abstract void runDelayedTask(Runnable task, long delay);

    public abstract int runRepeatTaskSync(Runnable task, long delay, long time);

    public abstract int runRepeatTaskAsync(Runnable task, long delay, long time);

    /**
     * Cancels a scheduled task with the specified task ID.
     *
     * @param taskID The ID of the task to cancel
     */
    public abstract void cancelTask(int taskID);

    /**
     * Checks if another plugin with the given name is present on the server.
     *
     * @param pluginId The name of the plugin to check
     * @return true if the plugin is found, false otherwise
     */
    public static boolean hasPluginInServer(String pluginId) {
        // Spigot and Bungee are checked first. Any other platform is treated as Velocity, which
        // needs the core loader registered; otherwise getCore() returns null and this throws
        // NullPointerException.
        if (PluginPlatform.isSpigot())
            return Bukkit.getPluginManager().isPluginEnabled(pluginId);
        else if (PluginPlatform.isBungee())
            return ProxyServer.getInstance().getPluginManager().getPlugin(pluginId) != null;
        else {
            VelocityLoader velocityLoader = getCore().getPlatformLoader(VelocityLoader.class);
            return velocityLoader.getProxy().getPluginManager().getPlugin(pluginId).isPresent();
        }
    }

    // Only one proxy listener is kept, and registering another replaces it.
    public QuadConsumer<String, String, UniversalPlayer<?>, ByteArrayDataInput> getProxyListener() {
        return proxyListener;
    }

    public void registerProxyListener(QuadConsumer<String, String, UniversalPlayer<?>, ByteArrayDataInput> listener) {
        this.proxyListener = listener;
    }

    // Like BiConsumer but with four arguments, used for the proxy listener.
    @FunctionalInterface
    public interface QuadConsumer<A, B, C, D> {

        void accept(A a, B b, C c, D d);
    }
}
