/*
 * Answers Bukkit plugin calls for a class that has no JavaPlugin of its own, by delegating to a
 * wrapped PluginLoader, to the core plugin from EvvaLiaHolder, or to the server. init must be
 * called before most methods, which until then throw NullPointerException with the "cache still
 * initializing" message. init also builds a PluginMeta as a dynamic proxy whose handler answers by
 * method name, using the loader's name, the main class name and the description version plus fixed
 * values. getPluginMeta serves that cached proxy, and before init it asks the core plugin for its
 * own metadata by reflection. The config methods work on the loader's "config.yml" entry.
 */
package com.evvalia.plugins.platform.bukkit.loader;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoadOrder;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Retorna informações dos plugins carregados, como arquivos de configurações.
 */
public final class BukkitMemoryLoader implements BukkitLoaderInterface {

    /**
     * The class given at construction; its name is used as the main class in both getDescription
     * and the PluginMeta proxy.
     */
    private final Class<?> mainClass;
    private PluginLoader<?> bukkitPluginLoader;
    /**
     * Volatile so that a proxy written by init or getPluginMeta is visible to other threads that
     * read the cache.
     */
    private volatile PluginMeta pluginMeta;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private boolean naggable;

    public BukkitMemoryLoader(final @NotNull Class<?> mainClass) {
        this.mainClass = mainClass;
    }

    public void init(final @NotNull PluginLoader<?> pluginLoader) {
        // The first call wins; later calls are ignored and the metadata is not rebuilt.
        if(this.bukkitPluginLoader != null) return;
        this.bukkitPluginLoader = pluginLoader;
        // The metadata is built right away, so getPluginMeta normally returns the cached proxy
        // without rebuilding it.
        this.pluginMeta = createPluginMeta(pluginLoader.getName(), mainClass.getName(), pluginLoader.getPluginDescription().getVersion());
    }

    public StreamReader getPluginClassLoader() {
        final PluginLoader<?> loader = this.bukkitPluginLoader;
        // Returns null before init, because this class keeps no reader of its own.
        return loader != null ? loader.getPluginClassLoader() : null;
    }

    public Class<?> getMainClass() {
        return this.mainClass;
    }

    public void onLoad() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bukkitPluginLoader.onLoad();
    }

    public void onEnable() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bukkitPluginLoader.onEnable();
    }

    public boolean isNaggable() {
        return naggable;
    }

    public void setNaggable(final boolean naggable) {
        this.naggable = naggable;
    }

    public @Nullable ChunkGenerator getDefaultWorldGenerator(final @NotNull String worldName, final @Nullable String id) {
        // World generator and biome provider requests go to the core plugin, not to the wrapped
        // loader.
        return getCorePlugin().getDefaultWorldGenerator(worldName, id);
    }

    public @Nullable BiomeProvider getDefaultBiomeProvider(final @NotNull String worldName, final @Nullable String id) {
        return getCorePlugin().getDefaultBiomeProvider(worldName, id);
    }

    @Override
    public @NotNull Logger getLogger() {
        // Uses the plugin name as the java.util.logging logger name, so it throws before init just
        // as getName does.
        return Logger.getLogger(getName());
    }

    @Override
    public @NotNull String getName() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.getName();
    }

    public void onDisable() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bukkitPluginLoader.onDisable();
    }

    public void onReload() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bukkitPluginLoader.onReload();
    }

    public PluginConfig<?> getMessages() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.getMessages();
    }

    @Override
    public PluginLoader<?> getBukkitPluginLoader() {
        return bukkitPluginLoader;
    }


    public @NotNull File getDataFolder() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.getDataFolder();
    }

    @Override
    public @NotNull PluginDescriptionFile getDescription() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        final PluginDescription pluginDescription = bukkitPluginLoader.getPluginDescription();
        // A new PluginDescriptionFile is built on every call; a description named "Shop" with
        // version "1.0" gives a file with those values and mainClass's full name.
        return new PluginDescriptionFile(pluginDescription.getName(), pluginDescription.getVersion(), this.mainClass.getName());
    }

    public FileConfiguration getConfig() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");

        /*
        * This method will represent the default config file of your plugin.
        * */

        final File configFile = bukkitPluginLoader.getDefaultConfig().getFile();
        // Returns an empty configuration when there is no default config file, as the Plugin
        // contract expects a non-null value.
        if(configFile == null) return new YamlConfiguration();

        // The file is parsed into a new object on every call, so each caller gets its own copy of
        // the data.
        return YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public @Nullable InputStream getResource(@NotNull String filename) {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        // Checks init, then returns null for every filename.
        return null;
    }

    public void saveConfig() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        // Saves the PluginConfig that the loader holds for "config.yml".
        bukkitPluginLoader.getConfig("config.yml").save();
    }

    public void saveDefaultConfig() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        // Hands "config.yml" to the loader's loadFiles.
        bukkitPluginLoader.loadFiles("config.yml");
    }

    public void saveResource(@NotNull String resourcePath, boolean replace) {
        // Always throws, even before init.
        throw new IllegalArgumentException("Não é possível salvar recursos.");
    }

    public void reloadConfig() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        bukkitPluginLoader.getConfig("config.yml").reload();
    }

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No command handling here: commands report false and tab completion gives null.
        return false;
    }

    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        return null;
    }

    public @NotNull org.bukkit.plugin.PluginLoader getPluginLoader() {
        // Returns the core plugin's loader, because this object has none of its own.
        return getCorePlugin().getPluginLoader();
    }

    @Override
    public @NotNull Server getServer() {
        return Bukkit.getServer();
    }

    public PluginMeta getPluginMeta() {
        // Reads the volatile field once, so the check and the return see the same value.
        final PluginMeta cached = this.pluginMeta;
        if(cached != null) return cached;
        // Before init this falls back to the core plugin's metadata, which can be null.
        if(bukkitPluginLoader == null) return getCorePluginMeta();

        try {
            final PluginMeta created = createPluginMeta(getName(), this.mainClass.getName(), getDescription().getVersion());
            this.pluginMeta = created;
            return created;
        } catch (Throwable ignored) {
            // Any failure falls back to the core metadata without caching, so the next call tries
            // to build the proxy again.
            return getCorePluginMeta();
        }
    }

    private PluginMeta createPluginMeta(final String pluginName, final String mainClass, final String version) {
        final InvocationHandler invocationHandler = new PluginMetaInvocationHandler(pluginName, mainClass, version);

        // The proxy implements only PluginMeta, is defined in PluginMeta's class loader, and sends
        // every call to the handler.
        return (PluginMeta) Proxy.newProxyInstance(
                PluginMeta.class.getClassLoader(),
                new Class<?>[] { PluginMeta.class },
                invocationHandler
        );
    }

    private PluginMeta getCorePluginMeta() {
        try {
            // Looks up getPluginMeta by reflection on the core plugin's runtime class; a missing
            // method, a failed call or a result that is not a PluginMeta all give null.
            final Object metadataObject = getCorePlugin().getClass().getMethod("getPluginMeta").invoke(getCorePlugin());
            if(metadataObject instanceof PluginMeta) return (PluginMeta) metadataObject;
        } catch (Throwable ignored) {
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.isEnabled();
    }

    @Override
    public PluginConfig<?> getConfig(String pathName) {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.getConfig(pathName);
    }

    @Override
    public LoggingProvider getLoggingProvider() {
        if(bukkitPluginLoader == null) throw new NullPointerException("O cache ainda está sendo inicializado.");
        return bukkitPluginLoader.getLoggingProvider();
    }

    @Override
    public @NotNull JavaPlugin getCorePlugin() {
        return EvvaLiaHolder.getInstance();
    }

    /**
     * Answers PluginMeta calls by method name with the stored name, main class and version, or
     * with fixed values.
     */
    private static final class PluginMetaInvocationHandler implements InvocationHandler {

        private final String pluginName;
        private final String mainClass;
        private final String version;

        private PluginMetaInvocationHandler(final String pluginName, final String mainClass, final String version) {
            this.pluginName = pluginName;
            this.mainClass = mainClass;
            this.version = version;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();
            // Matching is by name only, so overloads that share a name get the same answer
            // whatever their parameters.
            if("getName".equals(methodName)) return this.pluginName;
            // With name "Shop" and version "1.0" this gives "Shop v1.0", the same text as
            // toString.
            if("getDisplayName".equals(methodName)) return this.pluginName + " v" + this.version;
            if("getMainClass".equals(methodName)) return this.mainClass;
            if("getVersion".equals(methodName)) return this.version;
            if("getLoggerPrefix".equals(methodName)) return "";
            // Returns a new mutable list with two fixed names on each call; the other list getters
            // return immutable empty or single-item lists.
            if("getPluginDependencies".equals(methodName)) return new ArrayList<String>(Arrays.asList("EvvaLia", "PlaceholderAPI"));
            if("getPluginSoftDependencies".equals(methodName)) return Collections.emptyList();
            if("getLoadBeforePlugins".equals(methodName)) return Collections.emptyList();
            if("getProvidedPlugins".equals(methodName)) return Collections.emptyList();
            if("getAuthors".equals(methodName)) return Collections.singletonList("ExampleAuthor");
            if("getContributors".equals(methodName)) return Collections.emptyList();
            if("getDescription".equals(methodName)) return "";
            if("getWebsite".equals(methodName)) return "www.plugins.example";
            if("getPermissions".equals(methodName)) return Collections.emptyList();
            if("getPermissionDefault".equals(methodName)) return PermissionDefault.TRUE;
            if("getAPIVersion".equals(methodName)) return "1.13";
            if("getLoadOrder".equals(methodName)) return PluginLoadOrder.POSTWORLD;
            if("toString".equals(methodName)) return this.pluginName + " v" + this.version;
            // hashCode and equals are identity based, so a proxy is equal only to itself.
            if("hashCode".equals(methodName)) return System.identityHashCode(proxy);
            if("equals".equals(methodName)) return proxy == args[0];

            // Any other method gets null for an object return type and zero or false for a
            // primitive one, because a null result for a primitive return type would fail when the
            // proxy unboxes it.
            final Class<?> returnType = method.getReturnType();
            if(!returnType.isPrimitive()) return null;
            if(returnType == Boolean.TYPE) return false;
            if(returnType == Character.TYPE) return '\0';
            if(returnType == Byte.TYPE) return (byte) 0;
            if(returnType == Short.TYPE) return (short) 0;
            if(returnType == Integer.TYPE) return 0;
            if(returnType == Long.TYPE) return 0L;
            if(returnType == Float.TYPE) return 0.0f;
            if(returnType == Double.TYPE) return 0.0d;
            // Reached only for void, which counts as primitive; null is the result the proxy
            // expects for a void method.
            return null;
        }
    }
}
