/*
 * Starts, runs, reloads and stops the core plugin on Bukkit by acting as the loader's bootstrap.
 * The loader calls load() first to set up the core loader, shared holder and universal server,
 * then enable() to set up the database, config values, commands, listeners, the proxy channel,
 * managers and APIs, and an hourly async task. reload() reapplies some config values and restarts
 * that task, and disable() removes the log filters. Config keys, plugin names and messages come
 * from a static string table, which the class initializer decrypts and splits once before any
 * instance exists.
 */
package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.universal.commands.AltAccountsCommand;
import com.evvalia.core.platform.universal.commands.LeafCommand;
import com.evvalia.core.platform.bukkit.events.MenuInventoryListener;
import com.evvalia.core.platform.bukkit.events.ProxyMessageListener;
import com.evvalia.core.platform.bukkit.listeners.ConfigListener;
import com.evvalia.core.platform.bukkit.listeners.PlayerSessionListener;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.database.SqlUserDatabase;
import com.evvalia.core.utils.loader.crypto.PluginLoaderFactory;
import com.evvalia.core.utils.crypto2.PluginJarLoader;
import com.evvalia.core.utils.bootstrap.api.ApiRegistry;
import com.evvalia.core.utils.bukkit.EncryptedPluginConfig;
import com.evvalia.core.utils.bukkit.b.BukkitCoreLoader;
import com.evvalia.core.utils.bukkit.resources.scoreboard.BukkitScoreboardManager;
import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.economy.EconomyAPI;
import com.evvalia.plugins.platform.bukkit.resources.holograms.HologramsAPI;
import com.evvalia.plugins.platform.bukkit.resources.npc.NpcAPI;
import com.evvalia.plugins.platform.bukkit.resources.permissions.PermissionsAPI;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;
import com.evvalia.plugins.platform.commons.resources.DateAPI;
import com.evvalia.plugins.platform.commons.resources.log4j.Log4jFilter;
import com.evvalia.plugins.platform.universal.UniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bukkit.BukkitServer;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Bukkit core plugin implementation.
 * Manages the lifecycle of the EvvaLia Bukkit plugin.
 */
public final class EvvaLia implements LoaderBootstrap {

    /**
     * Filled by initKeyBytes at the start of the static block, before the table is decrypted, and
     * passed to decrypt as the first part of its key material.
     */
    public static byte[] keyBytes;
    public static boolean tampered;
    /**
     * Set by the constructor, so getInstance returns null until a loader has built this class, and
     * the last one built wins.
     */
    private static EvvaLia instance;

    /**
     * Holds 14 entries, filled in order by the static block and then read by fixed index from the
     * methods below.
     */
    private static String[] strings = new String[14];

    /**
     * Id of the current hourly task, kept so that reload can cancel it before scheduling a new
     * one.
     */
    private int updateTaskId;
    private final BukkitLoader loader;

    /**
     * Returns the Bukkit loader instance.
     */
    public BukkitLoader getLoader() {
        return loader;
    }

    /**
     * Returns the core loader.
     */
    public BukkitCoreLoader getCoreLoader() {
        // Assumes the loader's Bukkit plugin loader is a BukkitCoreLoader, and the cast throws
        // ClassCastException if it is not.
        return (BukkitCoreLoader) loader.getBukkitPluginLoader();
    }

    /**
     * Returns plugin information.
     */
    @Override
    public PluginInfo pluginInfo() {
        // Builds the info from table entries 7 and 8, with entry 8 wrapped in a one-element array.
        return new PluginInfo(strings[7], new String[]{strings[8]}, null, true, true);
    }

    /**
     * Returns the plugin name.
     */
    @Override
    public String getName() {
        return strings[13];
    }

    /**
     * Disables the plugin and unregisters its log filters.
     */
    @Override
    public void disable() {
        // Only unregisters each filter in the shared Log4jFilter list, and leaves scheduled tasks
        // and plugin channels to the platform.
        Log4jFilter.filters.forEach(filter -> {
            filter.unregister();
        });
    }

    public EvvaLia(BukkitLoader loader) {
        instance = this;
        this.loader = loader;
    }

    /**
     * Returns the singleton instance.
     */
    public static EvvaLia getInstance() {
        return instance;
    }

    /**
     * Returns the plugin version.
     */
    public String getVersion() {
        return loader.getDescription().getVersion();
    }

    /**
     * Returns the logging provider.
     */
    public LoggingProvider getLoggingProvider() {
        return loader.getLoggingProvider();
    }

    /**
     * Creates the repeating task.
     */
    public Runnable createUpdateTask() {
        // Reads the flag when the task is created, so a config change takes effect only after
        // reload builds a new task.
        return new EvvaLiaClosure3(this, getFileConfig().getBoolean(strings[6]));
    }

    /**
     * Reloads the plugin configuration.
     */
    @Override
    public void reload() {
        // Cancels first so that a reload never leaves two copies of the hourly task running.
        Bukkit.getScheduler().cancelTask(updateTaskId);
        PlayerSessionListener.debugLogging = getFileConfig().getBoolean(strings[5]);
        Language.language = Language.getLanguage(getFileConfig().getString(strings[2]));
        // 72000 ticks is one hour at 20 ticks per second, used as both the first delay and the
        // period, matching enable.
        updateTaskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(loader, createUpdateTask(), 72000L, 72000L);
    }

    /**
     * Returns the Bukkit loader instance.
     */
    public BukkitLoader getBukkitLoader() {
        return loader;
    }

    /**
     * Loads the core plugin.
     */
    @Override
    public void load() {
        // The core loader factory must be installed before the holder is set up with the loader.
        BukkitCoreLoader.init(new PluginLoaderFactory());
        EvvaLiaHolder.init(loader);
        UniversalServer.setServer(new BukkitServer());
    }

    /**
     * Returns the plugin object.
     */
    @Override
    public BukkitLoader getPlugin() {
        return getBukkitLoader();
    }

    /**
     * Sets up the key bytes used to decode the string table.
     */
    private static void initKeyBytes() {
        // placeholder for the key bytes
        keyBytes = new byte[16];
    }

    /**
     * Returns the plugin config with the given name.
     */
    public EncryptedPluginConfig getEncryptedConfig(String name) {
        return (EncryptedPluginConfig) loader.getBukkitPluginLoader().getConfig(name);
    }

    static {
        // Index of the next free slot in strings, advanced once per entry parsed.
        int i = 0;

        // Must run before decrypt below, which reads keyBytes.
        initKeyBytes();

        char[] temp = "".toCharArray();

        for (int x = 0; x < 408; x++) {
            temp[x] = (char) ((((temp[x] + 18112 ^ 0xc2a2) + 25378 - 49285 + 234 - 35466 ^ 0xd51) - 49843 + 49683 + 61814
                    ^ 0x7c58) - 49757 ^ 0x74be);
        }

        // The decrypted text is the packed table that the following loop splits into entries.
        temp = decrypt(new String(temp), keyBytes).toCharArray();

        // Each entry is stored as a two-char length followed by its chars
        for (int x = 0; x < 269; ) {
            char high = temp[x++];
            char low = temp[x++];
            // Joins the two length chars into a single count: high 0 and low 5 give 5, and high 1
            // and low 2 give (65536 & ~2) + 2 = 65538.
            int length = (high << 16 & ~low) + low;
            strings[i++] = new String(temp, x, length);
            // Moves past this entry's chars so that the next pair read is the following entry's
            // length.
            x += length;
        }
    }

    /**
     * Decrypts a string with a key derived from the given bytes.
     */
    public static String decrypt(String value, byte[] clientIdBytes) {
        // Any failure, such as bad Base64, a bad key or a padding error, is rethrown unchanged
        // through undeclaredThrow.
        try {
            // placeholder for the key bytes
            byte[] clientSecretBytes = new byte[32];

            // The key material is clientIdBytes followed by 32 more bytes, so a 16-byte id gives a
            // 48-byte array.
            byte[] key = new byte[clientIdBytes.length + clientSecretBytes.length];
            System.arraycopy(clientIdBytes, 0, key, 0, clientIdBytes.length);
            System.arraycopy(clientSecretBytes, 0, key, clientIdBytes.length, clientSecretBytes.length);

            // After decoding, the value must hold at least 32 bytes, and a shorter value makes the
            // ciphertext copy throw because its start is past its end.
            byte[] decodedValue = Base64.getDecoder().decode(value);

            // Bytes 0 to 15 are the salt, 16 to 31 the IV and the remainder the ciphertext.
            byte[] salt = Arrays.copyOfRange(decodedValue, 0, 16);
            byte[] iv = Arrays.copyOfRange(decodedValue, 16, 32);
            byte[] encryptedValue = Arrays.copyOfRange(decodedValue, 32, decodedValue.length);

            char[] temp = "".toCharArray();

            for (int x = 0; x < 18; x++) {
                temp[x] = (char) ((((temp[x] + 33504 + 37443 ^ 0xf183) + 44067 ^ 0x94e9 ^ 0xbc09 ^ 0x406b ^ 0x8b0c) - 56656
                        + 39061 ^ 0xc737) + 59166 + 38974);
            }

            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(temp));
            // Reads the key bytes as UTF-8 text to form the password, and derives a 256-bit key
            // with the salt and 77 iterations.
            KeySpec spec = new PBEKeySpec(new String(key, StandardCharsets.UTF_8).toCharArray(), salt, 77, 256);

            SecretKey tmp = factory.generateSecret(spec);
            byte[] secretKeyBytes = tmp.getEncoded();

            temp = "".toCharArray();

            for (int x = 0; x < 3; x++) {
                temp[x] = (char) (((temp[x] + 30784 ^ 0x1386) + 30154 - 35211 + 63213 + 27730 + 179 + 41267 + 14996
                        ^ 0x6f59 ^ 0xe1fa) - 891 ^ 0x133d);
            }

            // Wraps the derived bytes as a key for the algorithm named by the char loop above.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKeyBytes, new String(temp));

            temp = "".toCharArray();

            for (int x = 0; x < 20; x++) {
                temp[x] = (char) ((((temp[x] ^ 0xb584) + 39780 ^ 0x16e8) + 3178 + 30282 ^ 0xe54b) + 19408 - 62673 - 1718
                        - 36728 - 19738 + 19098 + 38010 - 35325);
            }

            Cipher cipher = Cipher.getInstance(new String(temp));

            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            // Decrypts all remaining bytes in one call, and the result is read back as UTF-8.
            byte[] decryptedValue = cipher.doFinal(encryptedValue);

            return new String(decryptedValue, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // Written as a throw so that the catch block needs no return statement after it.
            throw undeclaredThrow(e);
        }
    }

    /**
     * Enables the Bukkit plugin.
     */
    @Override
    public void enable() {
        BukkitCoreLoader coreLoader = getCoreLoader();

        // Installs the user database before the dependency check, so it is set even when enable
        // stops early.
        AbstractCacheManager.getInstance().setUserDatabase(new SqlUserDatabase(coreLoader));
        // If the plugin named by entry 3 is not enabled, the method clears the flag, polls with a
        // closure every 1200 ticks (60 s) starting after 20 ticks, and returns before any setup
        // below runs.
        if (!Bukkit.getPluginManager().isPluginEnabled(strings[3])) {
            BukkitCoreLoader.requiredPluginEnabled = false;
            Bukkit.getScheduler().scheduleAsyncRepeatingTask(coreLoader.getPluginInstance(),
                    new EvvaLiaClosure(this, coreLoader), 20L, 1200L);
            return;
        }
        coreLoader.keepSaveConfig(strings[11]);
        // Bungee detection is set here from entry 9 and set again further down from entry 12, so
        // the later value wins.
        PluginLoader.setBungeeDetect(getFileConfig().getBoolean(strings[9]));
        Language.language = Language.getLanguage(getFileConfig().getString(strings[0]));
        DateAPI.timeZone = getFileConfig().getString(strings[4]);
        // The alt-accounts command is registered only when the core loader is not in bungee mode.
        if (!coreLoader.isBungeeMode())
            coreLoader.registerCommand(AltAccountsCommand.class);
        coreLoader.registerCommand(LeafCommand.class);
        coreLoader.registerEvents(new Class[]{PlayerSessionListener.class, ConfigListener.class, MenuInventoryListener.class});
        // The outgoing and incoming channels share one name, so the server both sends and receives
        // proxy messages on it.
        Bukkit.getMessenger().registerOutgoingPluginChannel(loader, "evvalia:bungee");
        Bukkit.getMessenger().registerIncomingPluginChannel(loader, "evvalia:bungee", new ProxyMessageListener());
        coreLoader.registerProxyListener(ProxyMessageListener::playSound);
        // Logs entry 10 followed by the zone only when the config supplied a time zone.
        if (DateAPI.timeZone != null) {
            getLoggingProvider().debug(strings[10] + DateAPI.timeZone);
        }
        PluginLoader.setBungeeDetect(getFileConfig().getBoolean(strings[12]));
        EvvaLiaHolder.getCacheManager().setup();
        EvvaLiaHolder.setScoreboardManager(new BukkitScoreboardManager(this));
        StringConditions.loadConditions();
        // prepare() runs before the APIs and jar plugins are set up, and complete() runs after
        // them.
        ApiRegistry apiRegistry = ApiRegistry.instance;
        apiRegistry.prepare();
        EvvaLiaHolder.createAudience(loader);
        updateTaskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(loader, createUpdateTask(), 72000L, 72000L);
        // Servers older than 1.8 get a one-shot closure that runs after 60 ticks (3 s).
        if (!BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_8))
            Bukkit.getScheduler().runTaskLaterAsynchronously(loader, new EvvaLiaClosure2(this), 60L);
        EconomyAPI.setup();
        PermissionsAPI.setup();
        HologramsAPI.setup();
        NpcAPI.setup();
        AbstractNmsEntity.init();
        PluginJarLoader.loadPlugins();
        apiRegistry.complete();
        // Debug logging is turned on last, from entry 1, while reload reads entry 5 for the same
        // setting.
        PlayerSessionListener.debugLogging = getFileConfig().getBoolean(strings[1]);
    }

    /**
     * Returns the plugin file config.
     */
    public FileConfiguration getFileConfig() {
        return loader.getConfig();
    }

    /**
     * The cast to the type parameter T is unchecked, so any Throwable, checked or not, is thrown
     * as-is without wrapping, and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException undeclaredThrow(Throwable t) throws T {
        throw (T) t;
    }
}
