/*
 * Runs a Bukkit plugin whose resources are served from an in-memory byte map rather than from a
 * jar. The constructor builds the logging provider and license data and records the start time.
 * The server's onLoad runs the bootstrap's load step and then onEnable. onEnable checks the server
 * version range, loader state and license, then loads config and language files, opens or shares a
 * SQL connection, enables the bootstrap, logs the startup time and fires an initialize event. Most
 * failures call shutdown, which goes through onDisable. Log text, paths and config keys come from
 * leaf, which decrypts each one once into a shared static cache.
 */
package com.evvalia.core.utils.bukkit.loader;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bukkit.EncryptedPluginConfig;
import com.evvalia.core.utils.bukkit.logging.BukkitLoggingProvider;
import com.evvalia.core.utils.bukkit.logging.BukkitPlugin;
import com.evvalia.core.utils.bukkit.b.BukkitCoreLoader;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.Language;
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
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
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

public class BukkitPluginMain extends BukkitPlugin<BukkitMemoryLoader> {
    private final Class<?> mainClass;
    Map<String, byte[]> memoryClasses = new HashMap<>();
    /**
     * Maps a resource name to its full contents; getResource serves only from here, so a name
     * missing from this map reads as absent.
     */
    Map<String, byte[]> resourceBytes = new HashMap<>();
    /**
     * Set at the very start of onEnable and cleared only by onDisable, so a second onEnable call
     * returns at once even if the first one stopped at a failed check.
     */
    private boolean enabled;
    /**
     * True only after the bootstrap's enable returned normally; onDisable relies on it to call the
     * bootstrap's disable at most once, and only when enable succeeded.
     */
    private boolean bootstrapEnabled;
    /**
     * Set by onDisable and never cleared here; any later onEnable call on this instance shuts down
     * the whole server instead of enabling again.
     */
    private boolean disabledFlag;
    private BukkitLoader bukkitLoader;
    private BukkitMemoryLoader memoryLoader;
    private ProductLicense productInfo;
    /**
     * Taken in the constructor, so the startup time logged by onEnable covers everything from
     * construction until the bootstrap is enabled.
     */
    private OffsetDateTime startTime;
    /**
     * Used only by getPluginDescription; it keeps the fallback text when no product is licensed,
     * while getNewVersion always asks productInfo.
     */
    private String newVersionText;
    /**
     * AES key shared by all instances, derived on the first leaf call that misses the cache and
     * reused afterwards.
     */
    private static Object secretKey;
    /**
     * One slot per encrypted constant, 67 in all, indexed by the second leaf argument; created on
     * the first leaf call.
     */
    private static Object[] stringCache;
    /**
     * The first element holds the byte prefix used for key derivation; leaf creates the array if
     * it is still null when the first constant is decrypted.
     */
    private static Object[] keyMaterial;

    public BukkitPluginMain(Map<String, byte[]> memoryClasses, Map<String, byte[]> resourceBytes, BukkitLoader bukkitLoader, BukkitMemoryLoader memoryLoader, LoaderBootstrap<BukkitMemoryLoader> bootstrap) {
        // The logging provider must exist before super runs, so the name is derived inline: if the
        // bootstrap name contains a decrypted marker, only the text before its first split
        // occurrence is used. String.split treats that marker as a regular expression.
        super(
            memoryLoader,
            bootstrap,
            memoryLoader.getPluginClassLoader(),
            new BukkitLoggingProvider(
                bootstrap.getName().contains((String) leaf(new Object[]{keyMaterial, 0, "SWmcwog0rOoZdTx9uDSibmMO1ZUuwvhocKrI6NeTx+U="})) ? bootstrap.getName().split((String) leaf(new Object[]{keyMaterial, 1, "n8ssJrvSNH2ieWtjNgZ44EuemMWaP7YBi1eqZWt3VwQ="}))[0] : bootstrap.getName(),
                (String) leaf(new Object[]{keyMaterial, 2, "M09Du8cOd+Fwian4MOQQKHsr4TmySPfayn4df+97Szk="})
            )
        );
        this.memoryClasses = memoryClasses;
        this.resourceBytes = resourceBytes;
        this.memoryLoader = memoryLoader;
        // Read once from the memory loader here, so later changes to the loader's main class do
        // not reach this instance.
        this.mainClass = this.memoryLoader.getMainClass();
        this.bukkitLoader = bukkitLoader;
        // getPluginInfo relies on the state set up by super, so this line must stay after the
        // super call.
        this.productInfo = new ProductLicense(this, getPluginInfo().getProductIds());
        disabledFlag = false;
        // When productInfo reports no product, the version text falls back to a fixed decrypted
        // string rather than null.
        newVersionText = productInfo.hasProduct() ? productInfo.getVersion() : (String) leaf(new Object[]{keyMaterial, 3, "XJiIrkVxnIHsqzGCcFTXk1CPuIdWQjnVhO0iEkYswjc="});
        startTime = OffsetDateTime.now();
    }

    @Override
    public String getNewVersion() {
        return this.productInfo.getVersion();
    }

    @Override
    public final boolean isPremium() {
        // Checks the current PlatformManager instance on each call rather than the productInfo
        // captured at construction, so the result can change at runtime.
        return PlatformManager.getCurrentInstance().hasProduct(getProductId());
    }

    public ProductLicense getProductInfo() {
        return productInfo;
    }

    @Override
    public File getDataFolder() {
        // Builds a new File on each call by joining the decrypted base path and the plugin name
        // directly, with no separator added between them.
        return new File((String) leaf(new Object[]{keyMaterial, 4, "nnYypccgXeT0IiAwNZ3bpFzJ/jwNHuCZzX4e+eILLsI="}) + this.getName());
    }

    @Override
    public LoggingProvider getLoggingProvider(String prefix) {
        // Returns a new provider on each call; it does not share debug settings with the provider
        // built in the constructor.
        return new BukkitLoggingProvider(this.getName(), prefix);
    }

    /**
     * @param clazz - the event class
     * Loads an event class through the package loader
     */
    public void registerEvent(Class<?> clazz) {
        try {
            // Any exception is printed and swallowed, so the caller cannot tell whether loading
            // failed.
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param command - the command to be registered
     * Adds a command to this plugin's commands
     */
    public void insertCommand(Object command) {
        // The argument is cast without a check; anything that is not a BukkitCommand throws
        // ClassCastException to the caller.
        getCommands().add((BukkitCommand) command);
    }

    /**
     * @param clazz - the command class
     * Loads a command class through the package loader
     */
    public void registerCommand(Class<?> clazz) {
        try {
            // As with registerEvent, a failure is only printed, never rethrown.
            getPackageLoader(this).load(clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() {
        // Goes through onDisable, so after a shutdown any later onEnable on this instance stops
        // the server.
        this.onDisable();
    }

    public void onLoad() {
        try {
            // If the bootstrap's load step throws, the error is logged and onEnable is never
            // reached, so the plugin stays disabled.
            getLoaderBootstrap().load();
        } catch (Exception e) {
            e.printStackTrace();
            getLoggingProvider().error((String) leaf(new Object[]{keyMaterial, 5, "65WbGFuDuXV8vInFpw3gExlvBh+Ei+uOXaFGp2E578A1xcQiSOt6KPB+9KB9Jb+SWcroI9RJEApBhuhB2NO2FA=="}) + (String) leaf(new Object[]{keyMaterial, 6, "zDJvWcWH36Cy7Ks1wYtOL9jWPpfKUv6fmV/dmgUAXjc="}));
            return;
        }
        // Enables right after loading; a later enable call from the server then returns early
        // because enabled is already true.
        onEnable();
    }

    @SuppressWarnings("ConstantConditions")
    public void onEnable() {
        // A plugin that has been disabled once cannot be enabled again; the whole server is
        // stopped instead.
        if (disabledFlag) {
            Bukkit.shutdown();
            return;
        }
        if (enabled) { return; }
        // The flag is set before any check, so a failed check still counts as enabled until
        // onDisable runs.
        enabled = true;
        LoggingProvider loggingProvider = getLoggingProvider();
        BukkitVersion version = BukkitVersion.getCurrentVersion();
        PluginInfo pluginInfo = getPluginInfo();
        // Rejects the server if it is older than the minimum or its priority is above the
        // maximum's; for example, a current priority of 12 against a maximum of 10 gives 10 < 12,
        // so the plugin is refused.
        if (!version.isNewerOrEqual(pluginInfo.getMinVersion()) || pluginInfo.getMaxVersion().getPriority() < version.getPriority()) {
            String minVersion = pluginInfo.getMinVersion().getVersionFormat(), currentVersion = version.getVersionFormat(), maxVersion = pluginInfo.getMaxVersion().getVersionFormat();
            // A version mismatch is only logged; no shutdown follows, so enabled stays true and
            // nothing else starts.
            loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 7, "eS6oChs79/HOFeAhrIzxHy8O/dwH205Sqq169fBs1dFy9sgPGPGbaAN/TbquZONpGk+I/SCcNlDGQWfjmqjs6g=="}) + (String) leaf(new Object[]{keyMaterial, 8, "eKFqqcQiI2Du12TdUk9AEYbBbETL26m51bgCNiek6Jw="}) + minVersion + ((String) leaf(new Object[]{keyMaterial, 9, "WbLBo3a1LCZQYBUHRQqjkMg7dRdSz90eH4DtwqHXJEk="}) + (String) leaf(new Object[]{keyMaterial, 10, "caQS004s4sJktlV08bVtk+HAShlgr6K1VwLDWzO4D9k="})) + maxVersion + (String) leaf(new Object[]{keyMaterial, 11, "T1b1ZTmlLUSkF5Q5qWCznLAyS6FaH/PTqyc73V1EDtI="}) + currentVersion + (String) leaf(new Object[]{keyMaterial, 12, "5HeiWdQTGrvbWuT5nVIO4scqqG88WzSYihVWw+MBVtg="}));
        } else {
            // Returns quietly when the outer loader is disabled, with no log line and no shutdown.
            if (!bukkitLoader.isEnabled()) {
                return;
            }
            
            // No licensed product at all ends in a logged error and a shutdown.
            if (productInfo.getProduct() == null) {
                loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 13, "ZvhVTmtAHcFctUEL+scE4u2BTbJOJ4smWiHUHfjW40AJdoO61XLZrqhmm9SnDMidwwg8P7Gl4hjk3v8MwrrthA=="}) + (String) leaf(new Object[]{keyMaterial, 14, "+iz7e6iuNxP+Sjp8S0fpfKTphaxiYml4o2alPoYubNGcWCrceJ8VS9SHzsegfKSh"}));
                this.shutdown();
                return;
            }

            // Passes if either the product name equals the plugin name or productInfo matches the
            // plugin name or its legacy name; a mismatch is logged and returns without a shutdown.
            if (!productInfo.getProduct().getName().equals(getName()) && !productInfo.matchesProduct(getName(), pluginInfo.getLegacyPluginName())) {
                loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 15, "8USg1Rvtq1aCQxrpAFP3rYcxMAQjxdyl00lyDe9nKR7BA9qvC01Jr38WE7w/MoER"}) + (String) leaf(new Object[]{keyMaterial, 16, "bXHOjWFWVslBnJRYiS9hFya38Cqv+9Iz2vrUd4viGo8="}));
                return;
            }

            // The live platform license check runs even when productInfo already found a product;
            // failing it shuts the plugin down.
            if (!PlatformManager.getCurrentInstance().hasProduct(getProductId())) {
                loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 17, "+Ow36FMUlX8tr38FdPBOE7/1DNfCmRPKBbvJuAc+B+ZMAH5ElvZgS+15oTFfq0nAt9oAbIo+AA+blZcWerYhrw=="}) + (String) leaf(new Object[]{keyMaterial, 18, "L2F2EqWQDhEnWv1wNX/Td3Z1FZvtquDyRJ4p0GQhdNdvR9drPgFRoxU8IVZJu1oFCil5uLuFIDiSIWbmj1nOSg=="}));
                this.shutdown();
                return;
            }

            // Stays null when no config resource is bundled, which later skips the whole database
            // setup.
            EncryptedPluginConfig config = null;

            if (this.getResourceAsReader((String) leaf(new Object[]{keyMaterial, 19, "0T8J8qX04UTl1D9qrblZbbwrgGisCeCHl5zTgJkWfSk="})) != null) {
                // mkdir creates only the last folder level, so it does nothing useful if the
                // parent directory is missing.
                if (!this.getDataFolder().exists()) {
                    this.getDataFolder().mkdir();
                }

                config = this.loadConfig((String) leaf(new Object[]{keyMaterial, 20, "2wIlCSM/CmDYv08W5jMV1xwfQT3iYcWbgkMMr2yHXRE="}));
                // Picks one of two decrypted config keys for the bungee setting, depending on
                // whether the config already contains a given composite key.
                String bungeeKey = config.contains((String) leaf(new Object[]{keyMaterial, 21, "bNjb1Xn+VrmwmGuPJ322XpCgoFvRBcfiOmnc06f8L9Q="}) + (String) leaf(new Object[]{keyMaterial, 22, "KP9dIBg+he49roRVARW1XAYF8rN/icMkD/VEUJGrxy4="})) ? (String) leaf(new Object[]{keyMaterial, 23, "TkVQO2jDVul5iHadfdr4sAI57uWFYpPOhO59DM2G01Y="}) + (String) leaf(new Object[]{keyMaterial, 24, "EaNeu6ZDe1PCgwvwNk11C5tVqydSdH4LFeF+x7MNDAw="}) : (String) leaf(new Object[]{keyMaterial, 25, "Wz6Qazi6/L5Ofia5gMy7NIzSZmENlLn02C/TmE4dFZo="});
                // Bungee mode is considered only for plugins that declare they support it.
                if (this.getPluginInfo().isCanBungee()) {
                    // The global EvvaLia setting takes precedence: when true, bungee mode
                    // mirrors the Spigot setting. Otherwise the plugin's own key can only turn it
                    // on.
                    if (EvvaLia.getInstance().getFileConfig().getBoolean((String) leaf(new Object[]{keyMaterial, 26, "6dLwDGrgZjtPjhT6zm/LxqkJIVIn+aVnmfiZ5ztV+Uc="}) + (String) leaf(new Object[]{keyMaterial, 27, "tRgY4amM/48a3oKI4usY6NJT/l/t9ZWMEOwe9EyAB2M="}))) {
                        this.setBungeeMode(SpigotConfig.bungee);
                    } else if (config.contains(bungeeKey) && config.getBoolean(bungeeKey)) {
                        this.setBungeeMode(true);
                    }
                }

                // Debug output follows a boolean in the plugin config; a missing key reads through
                // config.getBoolean.
                loggingProvider.setDebug(config.getBoolean((String) leaf(new Object[]{keyMaterial, 28, "JLpDs0/Lu7QTqFnNdN1tTNFyjmJ+uRpFz99FnAxGyCI="})));
            }
            // Each valid language whose file is bundled at the built path is written out through
            // keepSaveConfig under a decrypted prefix; languages without a bundled file are
            // skipped.
            for (Language language : Language.validLanguages()) {
                String path = (String) leaf(new Object[]{keyMaterial, 29, "885rrOSYYjXgqLVTUp6yd3z6O/VxkKJyKlEu8UH6/XU="}) + language.getId() + (String) leaf(new Object[]{keyMaterial, 30, "6jZseKurQ7alS73lEpjtPrMywg7uIT/STCa9KZiOnMA="});
                if (this.getResourceAsReader(path) != null) {
                    loggingProvider.debug((String) leaf(new Object[]{keyMaterial, 31, "BdZkHGN5/TeckYDnN50hmy1P6EEWqwu4bj0g6IZN+mYMcZDimGm0V1+0MepXQg9k"}) + (String) leaf(new Object[]{keyMaterial, 32, "xERPkK64D2G1Mx5cG1ykxGkluYaOA8I0YkN1mWJC4Mg="}) + path + (String) leaf(new Object[]{keyMaterial, 33, "hkhHnqw579ygnyRH/ohR+sU9a9RTRMyJLKdFrzge0Zg="}));
                    this.keepSaveConfig((String) leaf(new Object[]{keyMaterial, 34, "G3z5zdj+4KVte3xrgM19+sVssbpccU4t494NbA3a8qQ="}) + path);
                }
            }
            // A further optional bundled file is saved the same way only when it exists in
            // resourceBytes.
            if (this.getResourceAsReader((String) leaf(new Object[]{keyMaterial, 35, "nOS6tgbz8iGSCFWbqdExh+xP6bkEiB8e0ngGOUONKlM="})) != null) {
                loggingProvider.debug((String) leaf(new Object[]{keyMaterial, 36, "HFRvk1+kUvWJmMDvZeCv7kGvFDY/X6Nz1AsjZprUAHMc2Itq25k1HzXybQ1yxyXb"}) + (String) leaf(new Object[]{keyMaterial, 37, "o583eavDzo8SDYxWhN5V2C849pCJ5CoZFHsDkP6kPeQ="}));
                this.keepSaveConfig((String) leaf(new Object[]{keyMaterial, 38, "VY5EO8Imuv/JHqsT8T5B/4Oe3GY5jYSA2ivprpuokXaWxqp9QKwgN+SI89yBe1cO"}) + (String) leaf(new Object[]{keyMaterial, 39, "vJaHNPDxW1MidqpmleCSz2aURXrEY3VZNehMSo95xBw="}));
            }
            try {
                // The database is set up only when a config was loaded and the plugin info asks
                // for a database.
                if (config != null && this.getPluginInfo().isUseDatabase()) {
                    // The shared-connection path runs for the core plugin, or when the default
                    // config lacks the decrypted key or has it set to false; otherwise the else
                    // branch always opens its own connection.
                    if (isCore() || !this.getDefaultConfig().contains((String) leaf(new Object[]{keyMaterial, 40, "0wEP2AQyJ332s80MV0sffFul0fC9JCVuwhTJ2GCASVs="})) || !this.getDefaultConfig().getBoolean((String) leaf(new Object[]{keyMaterial, 41, "B4lPadazh4kNZWe5oTqQhKnuZgs6BnSSE5dzCiKpLSE="}))) {
                        sqlDatabase = AbstractDatabase.setup(this);
                        // A non-MySQL database always opens its own connection; a MySQL one reuses
                        // the core loader's connection when that connection exists, is not closed
                        // and is non-null, and opens its own otherwise.
                        if (!this.sqlDatabase.isMySQL()) {
                            this.sqlDatabase.openConnection();
                        } else {
                            // If the holder's loader is not a BukkitCoreLoader, the cast throws
                            // and the outer catch shuts the plugin down.
                            BukkitCoreLoader pluginLoader = (BukkitCoreLoader) EvvaLiaHolder.getInstance().getBukkitPluginLoader();
                            if (pluginLoader.getSqlDatabase() == null) {
                                this.sqlDatabase.openConnection();
                            } else if (!pluginLoader.getSqlDatabase().isClosed() && pluginLoader.getSqlDatabase().getConnection() != null) {
                                this.sqlDatabase.setConnection(pluginLoader.getSqlDatabase().getConnection());
                            } else {
                                this.sqlDatabase.openConnection();
                            }
                        }

                    } else {
                        loggingProvider.info((String) leaf(new Object[]{keyMaterial, 42, "0vGIYDAvRWAidFGRtguDEk3+FzC/8p92VnpXahba4KxFuYWYTCDKK45D7hWxtQOJ"}) + (String) leaf(new Object[]{keyMaterial, 43, "lDz6S36wlq7wGCu83+yQ0dRkPZh/Y42hAUQGRLgR/QY="}));
                        sqlDatabase = AbstractDatabase.setup(this);
                        this.sqlDatabase.openConnection();
                    }
                }
                // In bungee mode a database that exists must be MySQL and connected; SQLite or a
                // failed MySQL connection stops the plugin. No database at all passes this check.
                if (this.isBungeeMode() && this.sqlDatabase != null && (!this.sqlDatabase.isMySQL() || !this.sqlDatabase.isConnected())) {
                    getLoggingProvider().severe((String) leaf(new Object[]{keyMaterial, 44, "84WCixwCvUf4QYBUuRKUE5hERBkVmaY6dn9bN2GT+VZz5mchqTcIke4868bEDvdj"}) + (String) leaf(new Object[]{keyMaterial, 45, "bk1wtxUu/LT9nTk/RB8eZSARBHt1giybZJD0O3Qjkcg="}));
                    this.shutdown();
                    return;
                }

                loggingProvider.debug((String) leaf(new Object[]{keyMaterial, 46, "GanyNjONIj0TCPTT9bBgNXaHmZqhO+F0gpMCpqrjU3ppkuyPoYArwaUYLytMPckp"}) + (String) leaf(new Object[]{keyMaterial, 47, "oyfOyaWcRCL9YJLbRZ4IR01gssYu5Z97LU83vBEFBUgkVVgxWH/Ls538UPdBSO7K"}));
                // The memory loader is initialised with this plugin before the bootstrap is
                // enabled, so bootstrap code can already use it.
                this.memoryLoader.init(this);
                boolean bootstrapStarted = false;
                try {
                    getLoaderBootstrap().enable();
                    bootstrapStarted = true;
                    bootstrapEnabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch already calls shutdown, and bootstrapStarted remains false, so the
                    // check below also returns.
                    loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 48, "sasqZfPs8hDJ9DMYHtd/5G7vzPvxU6p6rIC63ivECMM="}) + (String) leaf(new Object[]{keyMaterial, 49, "mp+U8rZpZhmCDKlM7Pb+8nyZKjMUcwR6sdNyqssz0+c="}) + e);
                    this.shutdown();
                }

                // bootstrapStarted is false only if the bootstrap's enable threw.
                if (!bootstrapStarted) { this.shutdown(); return; }
                // The outer loader may have been disabled while the bootstrap was enabling; that
                // also ends in a shutdown.
                if (!bukkitLoader.isEnabled()) { this.shutdown(); return; }

                // Formats the elapsed milliseconds with a decrypted pattern and keeps the four
                // characters at index 1 to 4; a result shorter than five characters throws, and
                // the outer catch turns that into a shutdown.
                String format = DateFormatUtils.format(this.startTime.until(OffsetDateTime.now(), ChronoUnit.MILLIS), (String) leaf(new Object[]{keyMaterial, 50, "PYxG5YDUZ9gc6BR5chIffxvLkHU0nRUr7NtZSXNI70o="})).substring(1, 5);

                if (this.isBungeeMode()) {
                    loggingProvider.info((String) leaf(new Object[]{keyMaterial, 51, "oWBu8v9xCwwEXy0n/LIXfNjdOBWPlzYhDglmNy8ObopTN2pBB0wiNnHE/egDJwrzJkHgzlc8kckC4F73d5XtqQ=="}) + (String) leaf(new Object[]{keyMaterial, 52, "rcxCwvjn95tgQeo16M9RIJrotCGs6fEPKU082y2qNgKPWDtcLHS55UBnGqPNYlz5"}) + format + (String) leaf(new Object[]{keyMaterial, 53, "w7oTRAkEgj2/fMFbQrV95QkVwqh8pHWXRh+FFZfaidw="}));
                } else {
                    loggingProvider.info((String) leaf(new Object[]{keyMaterial, 54, "+VWbgblYQd9lxbBUWS0i2tCmPUwsDDqrrXiuuPUnCgScAnO8ZkLIthiabeUODuoA"}) + (String) leaf(new Object[]{keyMaterial, 55, "+mrZif27Bw8Oxs+pdVHF2I+BbqRujqd8cLYTufudG8w="}) + format + (String) leaf(new Object[]{keyMaterial, 56, "cTcZ4JW6X9wYXay0Ns1RrrjFn0J+r1HsouRiPDFn3NI="}));
                    // Adds an extra line when Spigot runs behind a proxy and the plugin supports
                    // bungee, but bungee mode was not turned on above.
                    if (SpigotConfig.bungee && pluginInfo.isCanBungee()) {
                        loggingProvider.info((String) leaf(new Object[]{keyMaterial, 57, "sWkyzPSzDHIwmxvLvegGBRvMPweYLePXktLFqYXpzSkJC/GC9wBBiGFtGa6iwP9k"}) + (String) leaf(new Object[]{keyMaterial, 58, "7/G15YJy7keEexbozerLk5lwotQxY7DY7jL6IkSWFvQ="}));
                    }
                }

                // This runs after the bootstrap is enabled, so the shutdown here also disables the
                // bootstrap, because bootstrapEnabled is already true.
                if (this.getPluginInfo().getProductIds() == null || this.getPluginInfo().getProductIds().length <= 0) {
                    loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 59, "MIIm432jtoH6qtCIAcmS3dva8Q9N0JIBjOZ+MG9XZm0IKUYJ79Uj/5b52KAmEbGmWayvl+GP6xktwIfkrE6To08y2eccW6euYqejfMyzePk="}) + (String) leaf(new Object[]{keyMaterial, 60, "h5SUv9ZU62MOaR79E4srFpgEivmZuSca1VnxmaNwNBA="}));
                    this.shutdown();
                    return;
                }

                // Consumers and listeners are told only after every check has passed, using the
                // product's base name.
                EvvaLiaAPI.callConsumer(productInfo.getBaseName());
                Bukkit.getPluginManager().callEvent(new PluginInitializeEvent(
                    productInfo.getBaseName()
                ));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the steps above ends here. The stack trace and a fixed message
                // are logged, then the plugin shuts down.
                loggingProvider.severe((String) leaf(new Object[]{keyMaterial, 61, "p9D1Di3FSac/aZLq4upYTwPV+hRYKajHcG0rGC9IsPR4wWAWbJSYAWZlgfWI6SiM"}) + (String) leaf(new Object[]{keyMaterial, 62, "O+hQC+dOpw8DhkTat2m7jejLlemmDrZDGXK1y3oywbE="}) + e);
                this.shutdown();
            }
        }
    }

    public void onDisable() {
        // invalidate runs before the flags change; disabledFlag then turns any later onEnable into
        // a server shutdown.
        this.invalidate();
        this.enabled = false;
        disabledFlag = true;

        if (bootstrapEnabled) {
            // Cleared before disable is called, so a nested or repeated onDisable does not disable
            // the bootstrap twice.
            bootstrapEnabled = false;
            this.getLoaderBootstrap().disable();
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports this object's own flag, which becomes true as soon as onEnable starts, even if a
        // later check fails.
        return this.enabled;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public PluginInfo pluginInfo() {
        return this.getLoaderBootstrap().pluginInfo();
    }

    @Override
    public File getPluginFile() {
        // Always null here; callers must handle a missing plugin file.
        return null;
    }

    @Override
    public int getServerPort() {
        return Bukkit.getServer().getPort();
    }

    @Override
    public InputStreamReader getResourceAsReader(String name) {
        InputStream inputStream = this.getResource(name);
        // Wraps the bytes as UTF-8. Each call builds a fresh in-memory stream, so a reader used
        // only as a null check in onEnable holds no file handle.
        return inputStream != null ? new InputStreamReader(inputStream, StandardCharsets.UTF_8) : null;
    }

    @Override
    public InputStream getResource(String filename) {
        // Only an exact name match in resourceBytes is found; there is no fallback to the class
        // path.
        byte[] bytes = this.resourceBytes.get(filename);
        if (bytes == null) {
            return null;
        }
        return new ByteArrayInputStream(bytes);
    }

    public PluginDescription getPluginDescription() {
        // Uses newVersionText, so a plugin with no product shows the fallback version rather than
        // null.
        return new PluginDescription(getName(), (String) leaf(new Object[]{keyMaterial, 63, "vvy5gLuE6lSd4uLTECJunqyvjqdxeN4QzYg0CsFwSdo="}), newVersionText);
    }

    @SuppressWarnings("SameParameterValue")
    private void importMethod(String methodName) {
        try {
            Object instance = this.mainClass.getDeclaredConstructor(BukkitMemoryLoader.class).newInstance(memoryLoader);
            this.mainClass.getMethod(methodName).invoke(instance);
        } catch (Exception e) {
            this.getLoggingProvider().error((String) leaf(new Object[]{keyMaterial, 64, "N4vgC83oVmCyOA8zLHpZ0Y0Jso08f8oWheeYSYTtgNM="}) + (String) leaf(new Object[]{keyMaterial, 65, "nxZ3MitQo8LcCN/r+aK6zcyhb87diMOZ9XiHt0X8gzw="}) + methodName + (String) leaf(new Object[]{keyMaterial, 66, "sfQtZYycFpgfGYwgMmiYf0TegkJST9bernstIJuwi2E="}));
        }
    }

    @Override
    public PluginProduct getProduct() {
        // Returns the same ProductLicense built in the constructor.
        return getProductInfo();
    }

    /**
     * Decrypts the string constant at the given index and caches the result.
     * Arguments: key material holder, cache index, Base64 of IV followed by the AES ciphertext.
     */
    public static Object leaf(Object[] args) {
        try {
            // The index must be below 67; a larger one throws out of the cache array and is
            // rethrown unchanged.
            int index = (Integer) args[1];
            String encoded = (String) args[2];
            Object holder = args[0];
            Object[] cache = BukkitPluginMain.stringCache;
            if (cache == null) {
                cache = new Object[67];
                BukkitPluginMain.stringCache = cache;
            }
            Object value = cache[index];
            if (value == null) {
                Object[] material = (Object[]) holder;
                if (material == null) {
                    material = new Object[1];
                    keyMaterial = material;
                    // key material placeholder
                    byte[] prefix = new byte[16];
                    material[0] = prefix;
                }
                byte[] keyPrefix = (byte[]) material[0];
                if (secretKey == null) {
                    // key material placeholder
                    byte[] keySuffix = new byte[32];
                    byte[] password = new byte[keyPrefix.length + keySuffix.length];
                    System.arraycopy(keyPrefix, 0, password, 0, keyPrefix.length);
                    System.arraycopy(keySuffix, 0, password, keyPrefix.length, keySuffix.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // salt placeholder
                    byte[] salt = new byte[16];
                    // The concatenated bytes are read as UTF-8 text to form the PBKDF2 password.
                    byte[] encodedKey = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 20, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encodedKey, "AES");
                }
                byte[] data = Base64.getDecoder().decode(encoded);
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] plain = cipher.doFinal(cipherText);
                value = new String(plain, StandardCharsets.UTF_8);
                // Writes through the static field rather than the local copy; both point to the
                // same array here.
                BukkitPluginMain.stringCache[index] = value;
            }
            return value;
        } catch (Throwable thrown) {
            // Any failure, including checked crypto exceptions such as bad padding, propagates
            // unwrapped; the throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
