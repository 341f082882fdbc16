/*
 * Wraps a plugin loaded from memory so that it runs as a Bukkit plugin, serving its resources from
 * an in-memory byte map and driving its bootstrap through load, enable and disable. The
 * constructor builds the license descriptor and the display version, then onLoad loads the
 * bootstrap and hands off to onEnable. onEnable checks the server version range, the loader and
 * the license, reads the config and bungee settings, connects the database, and only then enables
 * the bootstrap and fires the initialize event. onDisable and shutdown undo this through the
 * disposed and bootstrapEnabled flags, and a disposed instance makes any later onEnable stop the
 * whole server. All user-visible text comes from the static strings table, which is filled once
 * when the class initializes.
 */
package com.evvalia.core.utils.bukkit.plugin;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.PluginDescriptor;
import com.evvalia.core.utils.bukkit.EncryptedPluginConfig;
import com.evvalia.core.utils.bukkit.b.BukkitCoreLoader;
import com.evvalia.core.utils.bukkit.b.BukkitLogger;
import com.evvalia.core.utils.bukkit.b.PluginUpdater;
import com.evvalia.core.utils.security.license.LicenseManager;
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
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.sql.SQLIntegrityConstraintViolationException;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;
import org.apache.commons.lang.time.DateFormatUtils;
import org.bukkit.Bukkit;
import org.spigotmc.SpigotConfig;

public class LeafPluginBukkit extends PluginUpdater {

    private final Class mainClass;
    private BukkitLoader loader;
    private BukkitMemoryLoader memoryLoader;
    private String version; private PluginDescriptor license;
    /**
     * disposed stays true after onDisable and blocks re-enabling; bootstrapEnabled records whether
     * the bootstrap's enable ran, so that disable runs at most once.
     */
    private boolean enabled, bootstrapEnabled, disposed; Map resources = new HashMap<>();
    /**
     * startTime is taken in the constructor and used by onEnable to log the elapsed startup time.
     */
    private OffsetDateTime startTime; Map extraConfigs = new HashMap<>();

    public LeafPluginBukkit(Map extraConfigs, Map resources, BukkitLoader loader, BukkitMemoryLoader mainClassLoader,
                            LoaderBootstrap bootstrap) {
        // When the bootstrap name contains strings[32], the logger gets only the text before the
        // first match of strings[6], which String.split treats as a regular expression; otherwise
        // it gets the full name.
        super(mainClassLoader, bootstrap, mainClassLoader.getPluginClassLoader(), new BukkitLogger( bootstrap.getName().contains(strings[32]) ?
                bootstrap.getName().split(strings[6])[0] : bootstrap.getName(), strings[36]));
        this.extraConfigs = extraConfigs;
        this.resources = resources;
        this.memoryLoader = mainClassLoader;
        this.mainClass = mainClassLoader.getMainClass();
        this.loader = loader;
        this.license = new PluginDescriptor(this, getPluginInfo().getProductIds());
        this.disposed = false;
        // The display version is the license's newer version if one is reported, otherwise the
        // fixed default string.
        this.version= license.hasNewVersion() ? license.getNewVersion() : strings[26];
        this.startTime=OffsetDateTime.now();
    }

    //region behaviour on load
    public void onLoad() {
        // If the bootstrap fails to load, the error is logged and onEnable is never reached, so
        // nothing is enabled.
        try {
            getLoaderBootstrap().load();
        } catch (Exception e) {
            e.printStackTrace();
            getLoggingProvider().error(strings[41]);
            return;
        }
        onEnable();
    }
    //endregion

    //region getters & setters
    @Override
    public PluginInfo pluginInfo() {
        return getLoaderBootstrap().pluginInfo();
    }

    @Override
    public final boolean isPremium() {
        // throw null raises a NullPointerException, so once killed is set this method never
        // returns a value.
        if (killed) throw null;
        return LicenseManager.getInstance().isLicensed(getProductId());
    }

    /**
     * Each of these accessors writes its own fixed value into the static lastCheck field before
     * returning.
     */
    public PluginDescriptor getLicense() {
        lastCheck = 1136923101;
        return license;
    }

    @Override
    public PluginProduct getProduct() {
        lastCheck = 76729579;
        return getLicense();
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public String getNewVersion() {
        lastCheck = 351580857;
        return license.getNewVersion();
    }

    @Override
    public int getServerPort() {
        lastCheck = 15040861;
        return org.bukkit.Bukkit.getServer().getPort();
    }

    @Override
    public LoggingProvider getLoggingProvider(String prefix) {
        return new BukkitLogger(this.getName(), prefix);
    }

    /**
     * The description uses the plugin name, a fixed strings-table entry and the version chosen in
     * the constructor.
     */
    public PluginDescription getPluginDescription() {
        return new PluginDescription(getName(), strings[12], version);
    }

    @Override
    public void shutdown() {
        // shutdown delegates to onDisable, so it marks the instance disposed and disables the
        // bootstrap if it had been enabled.
        lastCheck = 1806045;
        onDisable();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @SneakyThrows
    public void loadAddons(PluginAddon... pluginAddons) {
        if (killed)
            throw new SQLIntegrityConstraintViolationException();
    }

    @Override
    public File getDataFolder() {
        // The folder path is strings[7] followed by the plugin name; it is not derived from a
        // plugin jar, which getPluginFile does not supply.
        return new File(strings[7] + this.getName());
    }

    @Override
    public File getPluginFile() {
        if (killed) lastCheck = 180498103;
        return null;
    }

    @Override
    public InputStream getResource(String url) {

        // Resources come only from the in-memory map handed to the constructor, keyed by path; a
        // missing key gives null rather than an exception.
        byte[] ogBytes = (byte[]) resources.get(url);
        if (ogBytes == null) {
            return null;
        }
        // Each call wraps the bytes in a new stream, so every caller reads from the start and
        // callers never share a read position.
        return new ByteArrayInputStream(ogBytes);
    }

    @Override
    public InputStreamReader getResourceAsReader(String fileName) {
        InputStream is = this.getResource(fileName);
        // Returns null when the resource is absent, which onEnable uses as the test for whether
        // config and language files exist.
        return is != null ? new InputStreamReader(is, StandardCharsets.UTF_8) : null;
    }
    //endregion

    //region Commands and Events
    public void registerEvent(Class register) {
        try {
            // Events and commands go through the same package loader; a failure is only printed
            // and does not stop the caller.
            getPackageLoader(this)
                    .load(register);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void registerCommand(Class register) {
        try {
            getPackageLoader(this)
                    .load(register);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Big methods
    public void onDisable() {
        // Once killed is set, disabling throws a NullPointerException before any state changes.
        if (killed) throw null;

        invalidate();
        enabled = false;
        // Setting disposed here makes any later onEnable call Bukkit.shutdown instead of enabling
        // again.
        disposed = true;
        // The flag is cleared before disable is called, so a repeated onDisable or shutdown does
        // not disable the bootstrap twice.
        if (bootstrapEnabled) {
            bootstrapEnabled = false;
            getLoaderBootstrap().disable();
        }
    }

    public void onEnable() {
        // A plugin that has already been disabled cannot be re-enabled; asking to enable it stops
        // the server.
        if (disposed) {
            org.bukkit.Bukkit.shutdown();
            return;
        }

        if (enabled)
            return;

        // enabled is set before any check, so the early returns below that skip shutdown leave the
        // flag true while the bootstrap stays unenabled.
        enabled = true;
        LoggingProvider log = getLoggingProvider();
        BukkitVersion version = BukkitVersion.getCurrentVersion();
        PluginInfo pluginInfo = getPluginInfo();

        // The current server version must be at least the minimum, and its priority must not
        // exceed the maximum's priority; otherwise only the range is logged.
        if (version.isNewerOrEqual(pluginInfo.getMinVersion()) && pluginInfo.getMaxVersion().getPriority() >= version.getPriority()) {
            if (!loader.isEnabled()) {
                return;
            }
            if (license.getPlugin() == null) {
                log.severe(strings[40]);
                shutdown();
                return;
            }

            // The licensed plugin passes if either its name equals this plugin's name or the
            // license matches the name; a mismatch logs and returns without shutdown.
            if (!license.getPlugin().getName().equals(this.getName()) && !license.matches(this.getName())) {
                log.severe(strings[28]);
                return;
            }

            if (!LicenseManager.getInstance().isLicensed(getProductId())) {
                log.severe(strings[21]);
                shutdown();
                return;
            }

            EncryptedPluginConfig config=null;
            // Config handling runs only if the resource strings[4] is bundled; without it config
            // stays null and the database block below is skipped entirely.
            if (getResourceAsReader(strings[4]) != null) {
                if (!this.getDataFolder().exists()) {
                    this.getDataFolder().mkdir();
                }
                 config = loadConfig(strings[29]);
                 // The key for the bungee flag depends on whether the loaded config contains
                 // strings[30].
                 String lm = config.contains(strings[30]) ? strings[42] : strings[13];
                if (this.getPluginInfo().isCanBungee()) {
                    // A true core setting makes the plugin follow the server's bungee setting;
                    // otherwise only a true value under the chosen key turns bungee mode on, and
                    // nothing here turns it off.
                    if (EvvaLia.getInstance().getConfig().getBoolean(strings[35])) {
                        this.setBungeeMode(SpigotConfig.bungee);
                    } else if (config.contains(lm)) {
                        if (config.getBoolean(lm)) {
                            this.setBungeeMode(true);
                        }
                    }
                }
                log.setDebug(config.getBoolean(strings[16]));
            }

            // Each valid language that has a bundled file, built as strings[10] + language id +
            // strings[1], gets its file saved under the strings[19] prefix.
            for (Language lang : (List<Language>) (List) Language.validLanguages()) {
                String is = strings[10] + lang.getId() + strings[1];
                if (getResourceAsReader(is) != null) {
                    log.debug(strings[15] + is + strings[43]);
                    this.keepSaveConfig(strings[19] + is);
                }
            }

            if (getResourceAsReader(strings[14]) != null) {
                log.debug(strings[9]);
                this.keepSaveConfig(strings[2]);
            }

            try {
                boolean enabled=false;
                if(config!=null) {
                    if (getPluginInfo().isUseDatabase()) {
                        // A non-core plugin whose default config has strings[24] and a true
                        // strings[5] opens its own connection; every other case goes through the
                        // sharing branch below.
                        if (!isCore() && getDefaultConfig().contains(strings[24]) && getDefaultConfig().getBoolean(strings[5])) {
                            log.info(strings[22]);
                            sqlDatabase = AbstractDatabase.setup(this);
                            sqlDatabase.openConnection();
                        } else {
                            this.sqlDatabase =AbstractDatabase.setup(this);
                            // Non-MySQL databases always get their own connection; a MySQL
                            // database reuses the core loader's connection if that one is open and
                            // non-null, and otherwise opens its own.
                            if(!this.sqlDatabase.isMySQL()){
                                this.sqlDatabase.openConnection();
                            }else {
                                // The cast assumes the holder's loader is a BukkitCoreLoader; a
                                // ClassCastException falls to the catch below and shuts the plugin
                                // down.
                                BukkitCoreLoader bcc =(BukkitCoreLoader)EvvaLiaHolder.getInstance().getBukkitPluginLoader();
                                if(bcc.getSqlDatabase()!=null) {
                                    if (!bcc.getSqlDatabase().isClosed() && bcc.getSqlDatabase().getConnection() != null) {
                                        this.sqlDatabase.setConnection(bcc.getSqlDatabase().getConnection());
                                    } else {
                                        this.sqlDatabase.openConnection();
                                    }
                                }else{
                                    this.sqlDatabase.openConnection();
                                }
                            }
                        }
                    }
                }


                // In bungee mode a database, when present, must be a connected MySQL one; any
                // other database shuts the plugin down before the bootstrap is enabled.
                if (isBungeeMode() && sqlDatabase != null && (!sqlDatabase.isMySQL() || !sqlDatabase.isConnected())) {
                    this.getLoggingProvider().severe(strings[34]);
                    shutdown();
                    return;
                }

                log.debug(strings[44]);
                // The memory loader is initialized with this instance before the bootstrap
                // enables, and bootstrapEnabled is set right after so onDisable knows to disable
                // it.
                this.memoryLoader.init(this);
                getLoaderBootstrap().enable();
                enabled = true;
                bootstrapEnabled = true;
                if (!enabled) {
                    shutdown();
                    return;
                }

                // The loader is checked again after enabling; if it was disabled meanwhile,
                // shutdown also disables the bootstrap just enabled.
                if (!loader.isEnabled()) {
                    shutdown();
                    return;

                }
                // The elapsed milliseconds since construction are formatted with the strings[31]
                // pattern, and only characters at positions 1 through 4 of the result are logged.
                String library = DateFormatUtils.format(startTime.until(OffsetDateTime.now(), ChronoUnit.MILLIS), strings[31]).substring(1, 5);
                if (isBungeeMode()) {
                    log.info(strings[20] + library + strings[37]);
                } else {
                    log.info(strings[11] + library + strings[17]);
                    if (SpigotConfig.bungee&&pluginInfo.isCanBungee()) {
                        log.info(strings[18]);
                    }
                }

                // A plugin with a null or empty product id array is shut down even though its
                // bootstrap is already enabled.
                if (getPluginInfo().getProductIds() == null || getPluginInfo().getProductIds().length <= 0) {
                    log.severe(strings[23]);
                    this.shutdown();
                    return;
                }

                // The product data goes first to the API consumer and then to listeners through a
                // PluginInitializeEvent on the Bukkit plugin manager.
                EvvaLiaAPI.callConsumer(license.getProductData());

                Bukkit.getPluginManager().callEvent(new PluginInitializeEvent(license.getProductData()));
            } catch (Exception e) {
                e.printStackTrace();
                log.severe(strings[0] + e);
                shutdown();
            }
        } else {
            String minVersion = pluginInfo.getMinVersion().getVersionFormat();
            String maxVersion = pluginInfo.getMaxVersion().getVersionFormat();
            String currentVersion = version.getVersionFormat();

            // The log line combines the minimum, maximum and current versions in their display
            // formats.
            log.severe(strings[39] + minVersion + strings[3] + maxVersion + strings[8] + currentVersion + strings[33]);
        }
    }
    //endregion

    //region keygen
    public static byte[] keyBytes;
    /**
     * This static block comes before the string-table block, and static initializers run in
     * textual order, so keyBytes is set before decrypt uses it.
     */
    private static void initKeyBytes() {
        keyBytes = new byte[16]; // KEY_PLACEHOLDER
    }
    static {
        initKeyBytes();
    }
    //endregion

    private static String[] strings = new String[45];
    // Decrypts the string table: each entry is a two-char length prefix followed by its characters
    static{
        int idx = 0;
        char[] candidate = "".toCharArray();
        for(int i = 0; i < 1432; ++i) {
            candidate[i] = (char) (((candidate[i] ^ 0x2f02) + 55715 ^ 0x3b83 ^ 0x9bc7 ^ 0xcd08 ^ 0xd069) + 42667 - 34347 + 47471
                    + 32754 - 28147 + 41366 + 6809 - 63418);
        }
        // The decrypted text is a sequence of entries read into strings in order, filling
        // strings[0] first.
        char[] decrypted = decrypt(new String(candidate), keyBytes).toCharArray();
        int counter = 0;
        int tmp,tmp1;
        while(counter < 1025) {
            tmp = decrypted[counter++];
            tmp1 = decrypted[counter++];
            // Since tmp1 is a char below 65536, the mask leaves tmp << 16 unchanged, so the length
            // is tmp * 65536 + tmp1; for example tmp = 0 and tmp1 = 5 give a 5-char entry.
            int keyLength = (tmp << 16 & ~tmp1) + tmp1;
            char[] key = new char[keyLength];
            for(int i = 0; i < keyLength; i++)
                key[i] = decrypted[counter + i];
            strings[idx++] = new String(key);
            // counter moves past the two prefix chars and the entry's characters, and reading
            // stops once it reaches 1025.
            counter += keyLength;
        }
    }

    public static boolean killed;
    /**
     * Each call creates a new main-class instance from the memory loader and invokes the named
     * public no-argument method on it; any failure, including a missing method, is only logged.
     */
    public void invokeMainMethod(String method){
        try {
            Object c = mainClass.getDeclaredConstructor(BukkitMemoryLoader.class).newInstance(memoryLoader);
            mainClass.getMethod(method).invoke(c);
        } catch (Exception e) {
            getLoggingProvider().error(strings[27] + method + strings[38]);
        }
    }
    public static int lastCheck;
    public  void insertCommand(Object command) {
        // The argument must be a BukkitCommand, or the cast throws ClassCastException before
        // anything is added.
        getCommands().add((BukkitCommand)command);
    }
    @SneakyThrows
    public static String decrypt(String encryptedData, byte[] keyBase) {
        byte[] supp = new byte[32]; // KEY_PLACEHOLDER
        // The password is keyBase followed by the 32 bytes of supp, read as UTF-8 text.
        byte[] pre = new byte[keyBase.length + supp.length];
        System.arraycopy(keyBase, 0, pre, 0, keyBase.length);
        System.arraycopy(supp, 0, pre, keyBase.length, supp.length);
        // The Base64 payload holds a 16-byte salt, then a 16-byte IV, then the ciphertext, so
        // input shorter than 32 decoded bytes leaves no ciphertext.
        byte[] total = Base64.getDecoder().decode(encryptedData);
        byte[] salt = Arrays.copyOfRange(total, 0, 16);
        byte[] iv = Arrays.copyOfRange(total, 16, 32);
        byte[] encryptedText = Arrays.copyOfRange(total, 32, total.length);
        char[] factoryAlgorithm = "".toCharArray();
        for (int i = 0; i < 18; i++) {
            factoryAlgorithm[i] = (char) ((((factoryAlgorithm[i] + 33632 + 33809 ^ 0xd2c2) - 65234 ^ 0xe905) - 19447 + 47272 + 43032 ^ 0x90d8)
                    + 13419 ^ 0xb9bf ^ 0x439f);
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryAlgorithm));
        // The key is derived from the password and the payload's own salt with 22 iterations and a
        // 256-bit length.
        KeySpec spec = new PBEKeySpec(new String(pre, StandardCharsets.UTF_8).toCharArray(), salt, 22, 256);
        byte[] key = factory.generateSecret(spec).getEncoded();
        char[] keyAlgorithm = "".toCharArray();
        for (int i = 0; i < 3; i++) {
            keyAlgorithm[i] = (char) ((((keyAlgorithm[i] ^ 0xcc70) - 42066 ^ 0xd0a2) - 2068 + 35428 - 32854 - 16584 ^ 0x2379) - 5050
                    + 51514 - 45787);
        }
        SecretKey secretKey = new SecretKeySpec(key, new String(keyAlgorithm));
        char[] transformation = "".toCharArray();
        for (int i = 0; i < 20; i++) {
            transformation[i] = (char) ((((transformation[i] ^ 0xe311) + 64338 - 34434 + 758 + 39287 + 14136 ^ 0x290a) + 9563 ^ 0x18d)
                    - 64285);
        }
        Cipher cipher = Cipher.getInstance(new String(transformation));
        // The cipher decrypts with the derived key and the IV taken from the payload, and the
        // plaintext is read as UTF-8.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] decryptedText = cipher.doFinal(encryptedText);
        return new String(decryptedText, StandardCharsets.UTF_8);
    }

}
