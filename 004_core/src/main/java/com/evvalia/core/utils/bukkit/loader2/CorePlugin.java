/*
 * Runs a Bukkit plugin whose classes and resources live in in-memory maps, tying the Bukkit
 * lifecycle to a LoaderBootstrap. A static initializer decrypts one blob into the shared string
 * table that supplies every message, config key and file name used here. onLoad loads the
 * bootstrap and then calls onEnable. onEnable checks the server version range, product data,
 * plugin name and registry availability, then loads config and language files, opens the database,
 * initializes the memory loader and enables the bootstrap. Any failure goes through shutdown to
 * onDisable, and the enabled, disabled and bootstrapEnabled flags keep each of these steps from
 * repeating.
 */
package com.evvalia.core.utils.bukkit.loader2;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.PluginInfo2;
import com.evvalia.core.utils.bukkit.PluginBase;
import com.evvalia.core.utils.bukkit.loader.BukkitLogger;
import com.evvalia.core.utils.bukkit.loader.BukkitPlugin;
import com.evvalia.core.utils.bukkit.resources.nms.entity.versions.NMS_1_8;
import com.evvalia.core.utils.product.registry.PluginRegistry;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginAddon;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.loader.BukkitMemoryLoader;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.time.DateFormatUtils;
import org.bukkit.Bukkit;
import org.spigotmc.SpigotConfig;

/**
 * Bukkit plugin whose classes and resources are supplied in memory by a {@link BukkitMemoryLoader}.
 */
public class CorePlugin extends com.evvalia.core.utils.bukkit.loader.AbstractBukkitPlugin {
    public static boolean debugFlag;

    public static int sentinel;
    /**
     * Key prefix for decryptString, filled by initEncryptedBytes before the static block uses it.
     */
    public static byte[] keyBytes;
    /**
     * Table of 46 decrypted strings, indexed by fixed positions throughout the class; it is filled
     * once in the static block.
     */
    private static String[] strings;
    /**
     * Replaced in the constructor by the map handed in by the loader.
     */
    Map data = new HashMap();
    /**
     * Resource name to raw bytes, read by getResource; replaced in the constructor.
     */
    Map resources = new HashMap();
    /**
     * enabled stops onEnable from running twice, disabled makes a later onEnable shut the server
     * down, and bootstrapEnabled makes onDisable disable the bootstrap at most once.
     */
    private boolean enabled, bootstrapEnabled, disabled;
    private PluginInfo2 info;
    private BukkitLoader loader;
    private BukkitMemoryLoader memoryLoader;
    private String newVersion;
    /**
     * Taken in the constructor so onEnable can log how long startup took.
     */
    private OffsetDateTime startTime;
    private final Class mainClass;

    // decrypts the string table
    static {
        // Must run first, because decryptString below needs keyBytes.
        initEncryptedBytes();

        strings = new String[46];
        int index = 0;
        char[] arr = "".toCharArray();
        for (int i = 0; i < 1432; i++) {
            arr[i] = (char) (((((((((((((arr[i] - 22128) - 39874) + 54643) ^ 32837) - 58806) ^ 19799) + 13816) ^ 33592) + 26584) ^ 37242) + 47518) - 5695));
        }
        String temp = new String(arr);
        // The decrypted buffer is a run of length-prefixed entries, each split out into strings in
        // order.
        char[] buffer = decryptString(temp, keyBytes).toCharArray();
        for (int i = 0, strLen = 1031; i < strLen; ) {
            char high = buffer[i++];
            char low = buffer[i++];
            // Two chars form a 32-bit length: high<<16 has all low 16 bits clear, so the & ~low
            // leaves it unchanged and adding low joins the halves; high 0 and low 5 give 5.
            int length = ((int) high << 16 & ~(int) low) + (int) low;
            char[] chars = new char[length];
            for (int j = 0; j < length; j++) {
                int a = j;
                int b = i;
                // (a ^ b) + 2 * (a & b) equals a + b, so this copies buffer[i + j], the chars
                // right after the prefix.
                chars[j] = buffer[(a ^ b) + 2 * (a & b)];
            }
            strings[index++] = new String(chars);
            // 2 * (length | i) - (length ^ i) equals length + i, moving past the entry just read;
            // with i 2 and length 5, i becomes 7.
            i = 2 * (length | i) - (length ^ i);
        }
    }

    @Override
    public final boolean isPremium() {
        if (484868729 >= 1722646950) {
            NMS_1_8.init();
        }
        // Premium means the product id is available in the plugin registry, the same check
        // onEnable uses before it goes on.
        return PluginRegistry.getRegistry().isAvailable(getProductId());
    }

    @Override
    public void shutdown() {
        if (debugFlag) {
            int a = 1;
            int b = 89;
            int c = (~b | a) - ~b;
        }
        // Shutdown goes through onDisable, so it invalidates the plugin, clears the flags and
        // disables the bootstrap if it was enabled.
        this.onDisable();
    }

    @Override
    public PluginProduct getProduct() {
        if (debugFlag) {
            sentinel = -19445282;
        }
        return this.getProductInstance();
    }

    /**
     * Commands go through the same package loader as events; a failure is only printed, so the
     * plugin keeps running without that class.
     */
    public void registerCommand(Class clazz) {
        try {
            this.getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts Base64 text with a key derived from keyPrefix followed by a 32-byte suffix and
     * returns the plaintext as UTF-8.
     */
    public static String decryptString(String encoded, byte[] keyPrefix) {
        try {
            // key bytes (placeholder)
            byte[] keySuffix = new byte[32];
            // The two parts are joined and then read as UTF-8 text, which becomes the PBE
            // password.
            byte[] newKey = new byte[keyPrefix.length + keySuffix.length];
            System.arraycopy(keyPrefix, 0, newKey, 0, keyPrefix.length);
            System.arraycopy(keySuffix, 0, newKey, keyPrefix.length, keySuffix.length);

            byte[] decoded = Base64.getDecoder().decode(encoded);
            // Layout of the decoded bytes: 16 bytes of salt, 16 bytes of IV, then ciphertext; 48
            // decoded bytes leave 16 bytes of ciphertext.
            byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] encrypted = Arrays.copyOfRange(decoded, 32, decoded.length);

            char[] ar = "".toCharArray();
            for (int i = 0; i < 18; i++) {
                ar[i] = (char) (((ar[i] + 48640 - 13922 ^ 0xa986) - 49591 + 47160 - 28076 - 56477 ^ 0xfd5d) - 44861
                        - 5503 + 16927);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(ar));
            // The key is derived with 46 iterations and a 256-bit length; the salt must match the
            // one used to encrypt.
            KeySpec spec = new PBEKeySpec(new String(newKey, StandardCharsets.UTF_8).toCharArray(), salt, 46, 256);
            SecretKey tmp = factory.generateSecret(spec);
            char[] keyAlgorithm = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlgorithm[i] = (char) (((((keyAlgorithm[i] ^ 0x8ea1) + 36803 - 46979 ^ 0x27a5) + 20077 ^ 0x2eee) + 50034
                        + 8019 + 53430 + 60663 ^ 0xa938) + 2010 - 828 + 48414);
            }
            // The derived bytes are rewrapped under the cipher's key algorithm name so Cipher.init
            // accepts them.
            SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), new String(keyAlgorithm));

            char[] cr = "".toCharArray();
            for (int i = 0; i < 20; i++) {
                cr[i] = (char) (((cr[i] + 33440 - 26784 + 12900 + 2404 - 17957 ^ 0x5e7) - 59976 + 56747 - 14677
                        + 41334 ^ 0x663a) - 47354 ^ 0x62fc);
            }
            Cipher cipher = Cipher.getInstance(new String(cr));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(encrypted);
            return new String(result, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Any failure, checked or not, reaches the caller unwrapped; in the static block that
            // stops the class from initializing.
            throw rethrow(t);
        }
    }

    private static void initEncryptedBytes() {
        // key bytes (placeholder)
        keyBytes = new byte[16];
    }

    public PluginDescription getPluginDescription() {
        if (debugFlag && 2054732359 != 0) {
        }
        // Version is the newer version chosen in the constructor, or its fallback string.
        return new PluginDescription(this.getName(), strings[32], this.newVersion);
    }

    @Override
    public int getServerPort() {
        if (debugFlag) {
            sentinel = 373812262;
        }
        return Bukkit.getServer().getPort();
    }

    @Override
    public File getPluginFile() {
        if (74130009 >= 179930022) {
            int a = 735220053;
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        if (debugFlag) {
            int a = -1241300823;
        }
        return this.enabled;
    }

    @Override
    public File getDataFolder() {
        // A new File from a fixed prefix plus the plugin name on each call, so exists and mkdir in
        // onEnable check the same path.
        return new File(strings[27] + this.getName());
    }

    public void onDisable() {
        if (986178975 >= 1544568493) {
            int sentinel = -2077821717;
        }
        if (debugFlag) {
            throw null;
        }

        if (172561045 >= 1228121029) {
            throw new TypeNotPresentException(null, null);
        }

        if (debugFlag) {
            int a = 42;
            int b = 96;
            int c = (b ^ a) + 2 * (b & a);
        }

        // Invalidate first, then mark disabled so a later onEnable shuts the server down instead
        // of enabling again.
        this.invalidate();
        this.enabled = false;
        this.disabled = true;
        if (this.bootstrapEnabled) {
            this.bootstrapEnabled = false;
            this.getLoaderBootstrap().disable();
        }

    }

    /**
     * Ordered startup chain where every failed check logs and returns, and most also call
     * shutdown.
     */
    public void onEnable() {
        int flag = 0;
        if (this.disabled) {
            // A plugin that was disabled once cannot come back; the whole server is shut down.
            Bukkit.shutdown();
        } else if (!this.enabled) {
            this.enabled = true;
            LoggingProvider logger = this.getLoggingProvider();
            BukkitVersion current = BukkitVersion.getCurrentVersion();
            PluginInfo info = this.getPluginInfo();
            // The server must be at least the minimum version and no newer, by priority, than the
            // maximum; otherwise the range is logged at the end.
            if (current.isNewerOrEqual(info.getMinVersion()) && info.getMaxVersion().getPriority() >= current.getPriority()) {
                if (!this.loader.isEnabled()) {
                    return;
                }

                if (this.info.getJson() == null) {
                    logger.severe(strings[10]);
                    shutdown();
                    return;
                }

                // The name stored in the product JSON or a match from info must equal this
                // plugin's name, or enabling stops without shutdown.
                if (!this.info.getJson().get(strings[43]).getAsString().equals(this.getName()) && !this.info.matchesName(this.getName())) {
                    logger.severe(strings[13]);
                    return;
                }

                if (!PluginRegistry.getRegistry().isAvailable(getProductId())) {
                    logger.severe(strings[36]);
                    shutdown();
                    return;
                }

                PluginBase config = null;
                if (this.getResourceAsReader(strings[18]) != null) {
                    if (!this.getDataFolder().exists()) {
                        this.getDataFolder().mkdir();
                    }

                    config = this.loadConfig(strings[9]);
                    // Picks which bungee key to read, depending on whether the config already has
                    // a given key.
                    String path = config.contains(strings[25]) ? strings[12] : strings[26];
                    if (this.getPluginInfo().isCanBungee()) {
                        // When the core config enables this option, bungee mode follows Spigot's
                        // own bungee setting; otherwise only this plugin's config key can turn it
                        // on.
                        if (EvvaLia.getInstance().getConfig2().getBoolean(strings[37])) {
                            this.setBungeeMode(SpigotConfig.bungee);
                        } else if (config.contains(path) && config.getBoolean(path)) {
                            this.setBungeeMode(true);
                        }
                    }

                    logger.setDebug(config.getBoolean(strings[44]));
                }

                Iterator locale = Language.validLanguages().iterator();

                // Each valid language's file is saved only when a resource for it exists in
                // memory.
                while (locale.hasNext()) {
                    Language lang = (Language) locale.next();
                    String fileLang = strings[23] + lang.getId() + strings[14];
                    if (this.getResourceAsReader(fileLang) != null) {
                        logger.debug(strings[21] + fileLang + strings[11]);
                        this.keepSaveConfig(strings[6] + fileLang);
                    }
                }

                if (this.getResourceAsReader(strings[8]) != null) {
                    logger.debug(strings[40]);
                    this.keepSaveConfig(strings[45]);
                }

                try {
                    if (config != null && this.getPluginInfo().isUseDatabase()) {
                        // Outside the core, and when the default config has both keys, a fresh
                        // connection is always opened.
                        if (!this.isCore() && this.getDefaultConfig().contains(strings[24]) && this.getDefaultConfig().getBoolean(strings[35])) {
                            logger.info(strings[5]);
                            this.sqlDatabase = AbstractDatabase.setup(this);
                            this.sqlDatabase.openConnection();
                        } else {
                            this.sqlDatabase = AbstractDatabase.setup(this);
                            if (!this.sqlDatabase.isMySQL()) {
                                this.sqlDatabase.openConnection();
                            } else {
                                // For MySQL, the core loader's open connection is reused, so both
                                // share one connection; a new one is opened only if the core has
                                // none or it is closed.
                                BukkitPlugin database = (BukkitPlugin) EvvaLiaHolder.getInstance().getBukkitPluginLoader();
                                if (database.getSqlDatabase() != null) {
                                    if (!database.getSqlDatabase().isClosed() && database.getSqlDatabase().getConnection() != null) {
                                        this.sqlDatabase.setConnection(database.getSqlDatabase().getConnection());
                                    } else {
                                        this.sqlDatabase.openConnection();
                                    }
                                } else {
                                    this.sqlDatabase.openConnection();
                                }
                            }
                        }
                    }

                    // Bungee mode needs a connected MySQL database; a local database or a failed
                    // MySQL connection stops startup.
                    if (this.isBungeeMode() && this.sqlDatabase != null && (!this.sqlDatabase.isMySQL() || !this.sqlDatabase.isConnected())) {
                        this.getLoggingProvider().severe(strings[17]);
                        this.shutdown();
                        return;
                    }

                    logger.debug(strings[42]);
                    // Memory loader setup must come before the bootstrap is enabled, so
                    // bootstrapEnabled is set only after enable returns.
                    this.memoryLoader.init(this);
                    this.getLoaderBootstrap().enable();
                    flag = 1;
                    this.bootstrapEnabled = true;
                    if (!(flag == 0)) {
                        flag = this.loader.isEnabled() ? 1 : 0;
                        if (!(flag == 0)) {
                            // Elapsed milliseconds are formatted with a pattern and cut to
                            // characters 1 to 4 for the log line.
                            String timeEnabled = DateFormatUtils.format(this.startTime.until(OffsetDateTime.now(), ChronoUnit.MILLIS), strings[22]).substring(1, 5);
                            if (this.isBungeeMode()) {
                                logger.info(strings[16] + timeEnabled + strings[7]);
                            } else {
                                logger.info(strings[33] + timeEnabled + strings[38]);
                                if (SpigotConfig.bungee && info.isCanBungee()) {
                                    logger.info(strings[41]);
                                }
                            }

                            // A product with no product ids is treated as invalid even after a
                            // successful enable.
                            if (this.getPluginInfo().getProductIds() == null || this.getPluginInfo().getProductIds().length <= 0) {
                                logger.severe(strings[30]);
                                shutdown();
                                return;
                            }

                            // Consumers and the PluginInitializeEvent run last, only when every
                            // earlier step passed.
                            EvvaLiaAPI.callConsumer(this.info.getConsumer());
                            Bukkit.getPluginManager().callEvent(new PluginInitializeEvent(this.info.getConsumer()));
                            return;
                        }
                    }
                    shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.severe(strings[19] + e);
                    this.shutdown();
                }
                return;
            }
            String minVersion = info.getMinVersion().getVersionFormat();
            String maxVersion = info.getMaxVersion().getVersionFormat();
            logger.severe(strings[1] + minVersion + strings[4] + maxVersion + strings[29] + current.getVersionFormat() + strings[20]);

        }
    }

    @Override
    public PluginInfo pluginInfo() {
        if (505424152 >= 710257916) {
            int a = 1;
            int b = 9;
            int c = (~b | a) - ~b;
        }
        // Plugin info comes from the bootstrap, not from the info field.
        return this.getLoaderBootstrap().pluginInfo();
    }

    @Override
    public InputStream getResource(String name) {
        byte[] resource = (byte[])this.resources.get(name);
        // Each call wraps the stored bytes in a new stream, so callers can read a resource again;
        // an unknown name gives null.
        return resource == null ? null : new ByteArrayInputStream(resource);
    }

    @Override
    public InputStreamReader getResourceAsReader(String name) {
        InputStream resource = this.getResource(name);
        // Null passes through, which onEnable uses as its check that a resource exists.
        return resource != null ? new InputStreamReader(resource, StandardCharsets.UTF_8) : null;
    }

    public void registerEvent(Class clazz) {
        try {
            this.getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeMethodByName(String methodName) {
        try {
            // Each call builds a new main-class instance through its BukkitMemoryLoader
            // constructor and then calls the named public no-argument method.
            Object mainInstance = mainClass.getDeclaredConstructor(BukkitMemoryLoader.class).newInstance(memoryLoader);
            Method method = mainClass.getMethod(methodName);
            method.invoke(mainInstance);
        } catch (Exception e) {
            // Reflection or invocation errors are only logged with the method name; the exception
            // itself is dropped.
            this.getLoggingProvider().error(strings[39] + methodName + strings[31]);
        }
    }

    public PluginInfo2 getProductInstance() {
        if (debugFlag) {
            int a = 71;
        }
        return this.info;
    }

    public void loadAddons(PluginAddon... addons) {
        if (844494399 >= 1673081145) {
            throw null;
        }
    }

    /**
     * The bootstrap load must succeed before onEnable runs; on failure it is logged and the plugin
     * stays disabled.
     */
    public void onLoad() {
        int flag = 0;

        try {
            flag = 1;
            this.getLoaderBootstrap().load();
        } catch (Exception e) {
            e.printStackTrace();
            this.getLoggingProvider().error(strings[2]);
            return;
        }

        if (!(flag == 0)) {
            this.onEnable();
        }

    }

    public CorePlugin(Map data, Map resources, BukkitLoader loader, BukkitMemoryLoader memoryLoader, LoaderBootstrap bootstrap) {
        // The logger name is the bootstrap name cut at a separator when it contains a marker
        // string, else the full name.
        super(memoryLoader, bootstrap, memoryLoader.getPluginClassLoader(), new BukkitLogger(bootstrap.getName().contains(strings[15]) ? bootstrap.getName().split(strings[3])[0] : bootstrap.getName(), strings[34]));
        this.data = data;
        this.resources = resources;
        this.memoryLoader = memoryLoader;
        this.mainClass = memoryLoader.getMainClass();
        this.loader = loader;
        // getPluginInfo must already work here, because its product ids seed the info used by
        // later checks.
        this.info = new PluginInfo2(this, this.getPluginInfo().getProductIds());
        this.disabled = false;
        // Falls back to a fixed string when no newer version is known.
        this.newVersion = this.info.hasNewVersion() ? this.info.getNewVersion() : strings[0];
        this.startTime = OffsetDateTime.now();
    }

    @Override
    public String getNewVersion() {
        if (17171757 >= 587792230) {
            int a = 15;
        }
        return this.info.getNewVersion();
    }

    @Override
    public LoggingProvider getLoggingProvider(String pattern) {
        sentinel = 292190618;
        if (!(1881135640 >= sentinel)) {
            int a = 54;
        }
        return new BukkitLogger(this.getName(), pattern);
    }

    public void insertCommand(Object cmd) {
        sentinel = 1376183229;
        if (!(1780462741 >= sentinel)) {
            sentinel = -588157220;
        }
        // Unchecked cast: a command that is not a BukkitCommand fails here with
        // ClassCastException.
        this.getCommands().add((BukkitCommand)cmd);
    }

    @Override
    public boolean isLegacy() {
        sentinel = 67647501;
        if (!(675924808 >= sentinel) && 1005861100 != 0) {
            ;
        }
        return false;
    }

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast is unchecked because of erasure, so the original throwable escapes even when it
        // is a checked exception.
        throw (T) t;
    }
}
