package com.evvalia.plugins;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SettingKey - typed, registrable lookup key that reads values from a PluginConfig.
 *
 * <p>Usage:
 *  - create via {@link #of(PluginLoader, PluginConfig, String, Class)} or {@link #of(PluginLoader, PluginConfig, String, Class, Object)}
 *  - call {@link #get()} to read the (cached) value
 *  - keys are registered per-plugin so they can be enumerated.
 *
 * Notes:
 *  - The class keeps a registry keyed by (plugin instance, key name) to allow enumeration.
 *  - The first read of a value is synchronized; later reads return the cached value.
 *
 */
@SuppressWarnings({"unchecked", "FieldCanBeLocal", "unused"})
public final class SettingKey<T> {
    private final String key;
    private final Class<T> type;
    private final T defaultValue;
    private PluginLoader<?> plugin;
    private YamlConfiguration yamlConfiguration;

    // Cached value; cleared by invalidateCache, refreshed by reloadValue and setValue
    private volatile T cachedValue = null;
    private PluginConfig<?> config;

    private static final Map<String, SettingKey<?>> GLOBAL_REGISTRY = new ConcurrentHashMap<>();

    // Registry of keys per plugin instance
    private static final Map<PluginLoader<?>, Map<String, SettingKey<?>>> PER_PLUGIN_REGISTRY = new ConcurrentHashMap<>();

    // -------------------------
    // Constructors / factories
    // -------------------------

    private SettingKey(PluginLoader<?> plugin, PluginConfig<?> cfg, String key, Class<T> type, T defaultValue) {
        // Only plugin may be null; the other three arguments are required.
        if (cfg == null)
            throw new IllegalArgumentException("config == null");
        if (key == null)
            throw new IllegalArgumentException("key == null");
        if (type == null)
            throw new IllegalArgumentException("type == null");

        // With a null plugin and no core registered, this stays null, and register() then throws
        // NullPointerException because ConcurrentHashMap rejects null keys.
        this.plugin = plugin != null ? plugin : PluginLoader.getCore();

        this.config = cfg;
        // The raw config is captured now. Later reloads of the PluginConfig are not seen until
        // reloadValue is called.
        this.yamlConfiguration = cfg.getRawConfig();
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;

        // Registers during construction. A second key with the same name for the same plugin
        // replaces the earlier one in the registry.
        register(this);
    }

    public static <T> SettingKey<T> of(final PluginLoader<?> plugin,
                                       final PluginConfig<?> plConfig, final String keyName, final Class<T> type) {
        return new SettingKey<>(plugin, plConfig, keyName, type, null);
    }

    public static <T> SettingKey<T> of(final PluginLoader<?> plugin,
                                       final PluginConfig<?> plConfig, final String keyName, final Class<T> type, final T defaultValue) {
        return new SettingKey<>(plugin, plConfig, keyName, type, defaultValue);
    }

    // -------------------------
    // Registry helpers
    // -------------------------

    private static void register(SettingKey<?> k) {
        PER_PLUGIN_REGISTRY.computeIfAbsent(k.plugin,
                p -> new ConcurrentHashMap<>()).put(registryKey(k.plugin, k.key), k);
    }

    // Gives "<identity hash>:<name>". The inner map is already per plugin, so the prefix is the
    // same for every entry in one map.
    private static String registryKey(PluginLoader<?> plugin, String name) {
        // Use plugin identity hash code to be stable for the same plugin instance
        return System.identityHashCode(plugin) + ":" + name;
    }

    /**
     * Return an unmodifiable view of the SettingKeys registered for a plugin.
     */
    public static Iterable<SettingKey<?>> registered(PluginLoader<?> plugin) {
        Map<String, SettingKey<?>> map = PER_PLUGIN_REGISTRY.get(plugin);
        if (map == null)
            return Collections.emptyList();

        // A live read-only view, so keys registered later also appear in it.
        return Collections.unmodifiableCollection(map.values());
    }

    // -------------------------
    // Read API
    // -------------------------

    /**
     * Get the value for this key with caching behaviour.
     * The first call reads and caches the value; later calls return the cached value.
     */
    public T get() {
        // Double-checked read of the volatile field. Null means "not loaded", so a missing key
        // with a null default is re-read from the config on every call.
        final T val = cachedValue;
        if (val != null)
            return val;

        synchronized (this) {
            if (cachedValue != null)
                return cachedValue;

            cachedValue = readAndConvert();
            return cachedValue;
        }
    }

    // Switches to the new config and reads at once, under the same lock used by get().
    public synchronized void reloadValue(PluginConfig<?> cfg) {
        this.config = cfg;
        this.yamlConfiguration = cfg.getRawConfig();
        this.cachedValue = readAndConvert();
    }

    // -------------------------
    // Invalidation API
    // -------------------------

    /**
     * Invalidate cached value for this key so the next get() re-reads the config.
     */
    public void invalidateCache() {
        cachedValue = null;
    }

    // -------------------------
    // Conversion and safety
    // -------------------------

    /**
     * Replaces the cached value only; the config itself is not written.
     */
    public boolean setValue(T newValue) {
        // Passing null acts like invalidateCache: the next get() reads the config again.
        cachedValue = newValue;
        return true;
    }

    private T readAndConvert() {
        Object raw = yamlConfiguration.get(key);
        if (raw == null)
            return defaultValue;

        if (type.isInstance(raw)) {
            return (T) raw;
        }

        // List conversion only applies when the requested type is a List and the raw value is a
        // list.
        if (List.class.isAssignableFrom(type) && raw instanceof List) {
            List<?> rawList = ((List<?>) raw);
            return (T) convertList(rawList);
        }

        // Narrowing conversions truncate, e.g. 3.9 read as Integer gives 3.
        if (raw instanceof Number) {
            Number n = (Number) raw;
            if (type == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (type == Long.class) return (T) Long.valueOf(n.longValue());
            if (type == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Float.class) return (T) Float.valueOf(n.floatValue());
        }

        if (raw instanceof String) {
            String s = (String) raw;
            // Any string other than "true", ignoring case, gives false. Unparseable numbers throw
            // NumberFormatException out of get().
            if (type == Boolean.class) return (T) Boolean.valueOf(Boolean.parseBoolean(s));
            if (type == Integer.class) return (T) Integer.valueOf(Integer.parseInt(s));
            if (type == Long.class) return (T) Long.valueOf(Long.parseLong(s));
            if (type == Double.class) return (T) Double.valueOf(Double.parseDouble(s));
            if (type == String.class) return (T) s;
        }

        // Returned uncast because of erasure. A mismatched type fails with ClassCastException
        // where the caller uses the value.
        return (T) raw; // Attempt best-effort cast
    }

    private List<?> convertList(List<?> rawList) {
        // Elements are converted only when the default is a non-empty list. Otherwise the raw list
        // is returned as is.
        if (!(defaultValue instanceof List) || ((List<?>) defaultValue).isEmpty()) {
            return rawList;
        }

        List<?> defList = (List<?>) defaultValue;
        Object sample = defList.get(0);
        // The element type comes from the first default element. E.g. default [1] with raw ["2",
        // "x"] gives [2, "x"].
        Class<?> elementType = sample.getClass();

        List<Object> result = new ArrayList<>(rawList.size());
        for (Object raw : rawList) {
            result.add(convertItem(raw, elementType));
        }
        return result;
    }

    // Parsing failures are swallowed, and the raw element is kept.
    private Object convertItem(Object raw, Class<?> elementType) {
        try {
            if (elementType.isInstance(raw)) return raw;
            if (elementType == String.class) return String.valueOf(raw);
            if (raw instanceof Number) {
                Number n = (Number) raw;
                if (elementType == Integer.class) return n.intValue();
                if (elementType == Long.class) return n.longValue();
                if (elementType == Double.class) return n.doubleValue();
            }
            if (raw instanceof String) {
                String s = (String) raw;
                if (elementType == Integer.class) return Integer.valueOf(s);
                if (elementType == Long.class) return Long.valueOf(s);
                if (elementType == Double.class) return Double.valueOf(s);
            }
        } catch (Exception ignored) {
        }
        return raw; // Best-effort fallback
    }

    // -------------------------
    // Metadata access
    // -------------------------

    public String getKey() {
        return key;
    }

    public Class<T> getType() {
        return type;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "SettingKey{" + key + ", type=" + type.getSimpleName() + ", default=" + String.valueOf(defaultValue) + '}';
    }
}
