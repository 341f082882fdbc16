/*
 * Adapts a plugin whose classes and resources arrive as in-memory byte maps to the Velocity proxy,
 * on top of the AbstractVelocityLoader base. onLoad runs the bootstrap's load step and then
 * onEnable. onEnable checks the product licence, picks the logger, writes bundled config and
 * language resources to disk, may open a database, initialises the memory loader, enables the
 * bootstrap and fires a PluginInitializeEvent. onDisable disables the bootstrap only if onEnable
 * reached the end, then invalidates. Resources are served from the copied byte map, scheduling
 * goes through the proxy scheduler with ticks turned into milliseconds, and every literal text
 * comes from decodeString, which decrypts once per index and caches the result.
 */
package com.evvalia.core.utils.velocity.bridge;

import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bootstrap.CoreBootstrap;
import com.evvalia.core.utils.crypto3.ConfigFileSaver;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.core.utils.crypto4.AbstractVelocityLoader;
import com.evvalia.core.utils.crypto4.ConsoleLogger;
import com.evvalia.core.utils.crypto4.VelocityPluginLoader;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.velocity.command.VelocityCommand;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.evvalia.plugins.platform.velocity.loader.VelocityMemoryLoader;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("ALL")
public class VelocityPluginBridge extends AbstractVelocityLoader<VelocityMemoryLoader> {
    /**
     * Private map copies filled in the constructor, so later changes to the caller's maps do not
     * reach this bridge; the byte arrays themselves are shared, not cloned.
     */
    private final Map<String, byte[]> classBytes;
    private final Map<String, byte[]> resourceBytes;
    private final VelocityLoader velocityLoader;
    private final VelocityMemoryLoader memoryLoader;
    private final ProxyServer proxy;
    private final PluginContainer pluginContainer;
    /**
     * enabled guards onEnable against a second run. initialized is set only at the very end of a
     * successful onEnable and gates the bootstrap disable in onDisable. skipEnable starts false
     * and is not changed in this class.
     */
    private boolean enabled, initialized, skipEnable;
    private ProductLicense productInfo;
    /**
     * newVersion feeds getPluginDescription; configPath is the resource name that onEnable probes
     * to decide whether settings exist.
     */
    private String newVersion, configPath;
    private final Class<?> mainClass;

    public ProductLicense getProductInfo() {
        return productInfo;
    }

    @Override
    public File getDataFolder() {
        // Each plugin name gets its own directory under the prefix decoded at index 4; the name is
        // appended directly, with no separator added here.
        return new File((String) decodeString(new Object[]{decoderState, 4, "CEdsgDX/f+PlsxGsa1zlrxR1nJY4D+dkpx0rq2dvsXA="}) + getName());
    }

    @Override
    public String getNewVersion() {
        // Reads the version from productInfo directly, so it can differ from newVersion, which
        // falls back to the index-3 text when there is no product.
        return productInfo.getVersion();
    }

    @Override
    public IPluginUpdater getUpdater() {
        return null;
    }

    @Override
    public final boolean isPremium() {
        // Asks the current platform manager whether it holds this plugin's primary product id.
        return PlatformManager.getCurrentInstance().hasProduct(getProductId());
    }

    @Override
    public LoggingProvider getLoggingProvider(String prefix) {
        return new ConsoleLogger(getName(), prefix, proxy);
    }

    public VelocityPluginBridge(Map<String, byte[]> classBytes, Map<String, byte[]> resourceBytes, VelocityLoader velocityLoader, VelocityMemoryLoader memoryLoader, LoaderBootstrap<VelocityMemoryLoader> bridge, ProxyServer proxy, PluginContainer plugin) {
        // The super call runs before any field is set and builds the initial logger. If the
        // bootstrap name contains the index-0 text, only the part before the first match of the
        // index-1 text (split treats it as a regex) names the logger; otherwise the full name
        // does. The prefix is the index-2 text.
        super(memoryLoader, bridge, memoryLoader.getPluginClassLoader(), new ConsoleLogger(bridge.getName().contains((String) decodeString(new Object[]{decoderState, 0, "kRUI7pI557JIxiKWJ2d5vVmutiwOZv7IdRJDtYTMAJQ="})) ? bridge.getName().split((String) decodeString(new Object[]{decoderState, 1, "+0a6cnDLlTEOs9LlhYcOuMLjWDY+SFTuZHcuTMreAZ4="}))[0] : bridge.getName(), (String) decodeString(new Object[]{decoderState, 2, "rvmmauw5xJMl03ScrOJKFtC5aYeTFqShFMcxuAvQpXg="}), proxy));
        this.classBytes = new HashMap<>();
        this.resourceBytes = new HashMap<>();
        // A null map becomes an empty one, so getResource can call get without a null check on the
        // map.
        this.classBytes.putAll(Objects.requireNonNullElse(classBytes, new HashMap<>()));
        this.resourceBytes.putAll(Objects.requireNonNullElse(resourceBytes, new HashMap<>()));
        this.velocityLoader = velocityLoader;
        this.memoryLoader = memoryLoader;
        this.mainClass = memoryLoader.getMainClass();
        this.proxy = proxy;
        this.pluginContainer = plugin;
        // productInfo needs getPluginInfo from the already constructed base, and newVersion on the
        // next lines depends on productInfo, so this order must be kept.
        productInfo = new ProductLicense(this, getPluginInfo().getProductIds());
        this.skipEnable = false;
        this.newVersion = productInfo.hasProduct() ? productInfo.getVersion() : (String) decodeString(new Object[]{decoderState, 3, "wwAmsgnz/loxciHbm9G40Zi9oMC7KqlaHHzjZ+lmgHM="});
        // configPath is resolved last, after the product data is in place.
        this.configPath = resolveConfigName();
    }

    @Override
    public File getPluginFile() {
        // No backing file is reported for an in-memory plugin; callers receive null.
        return null;
    }

    @Override
    public PluginContainer getPluginContainer() {
        return pluginContainer;
    }

    @Override
    public void registerEvent(Class<?> plugin) {
        try {
            // registerEvent and registerCommand hand the class to the same package loader.
            // Failures are printed and swallowed, so a bad class does not stop the caller.
            getPackageLoader(this).load(plugin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertCommand(Object command) {
        // Only VelocityCommand instances are accepted; any other object makes the cast throw
        // ClassCastException.
        getCommands().add((VelocityCommand) command);
    }

    @Override
    public void registerCommand(Class<?> plugin) {
        try {
            getPackageLoader(this).load(plugin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoad() {
        // If the bootstrap load throws, the error is logged and onEnable is never called, so the
        // plugin stays disabled.
        try {
            getLoaderBootstrap().load();
        } catch (Exception e) {
            e.printStackTrace();
            getLoggingProvider().error((String) decodeString(new Object[]{decoderState, 5, "yuMcHcUx0GY2s4ftjc6dnDYTQ6p6JxdjMRf/EvvDwk2BMLVE3+1gujoVsRNNI9HYbxPLK571o4mtXNpMY3J+QQ=="}) + (String) decodeString(new Object[]{decoderState, 6, "VKCnV8jB8tIyG/Oj3Cr03Cet1McGYvtoPIgMk4xnOgE="}));
            return;
        }
        onEnable();
    }

    public void onEnable() {
        // enabled is set before any check, so a run that fails later is not retried by further
        // calls. CoreBootstrap.start runs ahead of the licence checks.
        if (skipEnable) return;
        if (enabled) return;
        enabled = true;
        CoreBootstrap.start(this);

        LoggingProvider logger = getLoggingProvider();
        PluginInfo info = getPluginInfo();

        // Without a product record the plugin cannot go on; shutdown is called and enabling stops.
        if (productInfo.getProduct() == null) {
            logger.severe((String) decodeString(new Object[]{decoderState, 7, "3Wt3U9H2BWkdYBtBg0oBHuIyoPWlbNkQN4oqB1pHf44TDQUGMIF/2R9ExFfWXKDnHf1+CFyM5ny6CFWqmEOgflOF9wrVwq5O90DLSsZd6t0="}) + (String) decodeString(new Object[]{decoderState, 8, "9fYTt0tnXbVDhp8TIF0Cp6HWItREmiZLIzAPl1Cs3Hc="}));
            shutdown();
            return;
        }

        // A product name that differs from the plugin name is accepted only when matchesProduct
        // recognises the name together with the legacy plugin name.
        if (!productInfo.getProduct().getName().equals(getName())) {
            boolean legacy = productInfo.matchesProduct(getName(), info.getLegacyPluginName());
            if (!legacy) {
                logger.severe((String) decodeString(new Object[]{decoderState, 9, "DbpmBbhUtMj8tXdJ7QcyGp29XzQj5jQd7k1ldX84nIDZp+y0wwsGvgBM8K5ze+CI"}) + (String) decodeString(new Object[]{decoderState, 10, "ns6XX9YA70x/4Eg1Ex2OcuDpRwWI6KVlXfZ5wwdxI7c="}));
                shutdown();
                return;
            }
        }

        boolean premium = productInfo.isPremium();
        boolean hasAlternateId = productInfo.hasAlternateId();
        // Ownership is checked only when a manager exists and the product is premium or has an
        // alternate id. The alternate case checks the second product id, otherwise the primary
        // one. Example: premium false and no alternate id leaves hasProduct false, and the premium
        // check below lets the plugin continue.
        boolean hasProduct = false;

        PlatformManager manager = PlatformManager.getCurrentInstance();
        if (manager != null && (premium || hasAlternateId)) {
            if (hasAlternateId) hasProduct = manager.hasProduct(getProductIds()[1]);
            else hasProduct = manager.hasProduct(getProductId());
        }

        if (hasAlternateId) {
            // For alternate-id products a new logger named after the bootstrap is used, and one of
            // two info messages is chosen by hasProduct; a missing alternate product only logs.
            logger = new ConsoleLogger(getLoaderBootstrap().getName(), (String) decodeString(new Object[]{decoderState, 11, "ZmoSS35Xxacb6z6cNT62qrABrd+0kwI2kJbk2jbreRk="}), proxy);
            if (hasProduct) logger.info((String) decodeString(new Object[]{decoderState, 12, "Hq1wLycDxR+AxofbMHpQ3EHX7tXhtB3G63FMKNXEYaETKy9ySADbAx8lEdosenwL5E2rUGOvv36ItsGl2Q8dQw=="}) + (String) decodeString(new Object[]{decoderState, 13, "gkMDZt7+cfSR3sV+19qaBEW6lXvb5n6kn/lu++l2l5Er2+46LBjQlhTbx0eRJQHqAHXbWC74uwHVhhH0C4TkVA=="}));
            else logger.info((String) decodeString(new Object[]{decoderState, 14, "D4kox3wEYV4OhqmSSDqNX0Yatx5fLI37IfE0R+Y4znOyhikxtGm68rVP6rTg3L6+PE7KzvEdu9Wc5WIjf9FRVld0nnlf+CpxnFfEyu8KV9Q="}) + (String) decodeString(new Object[]{decoderState, 15, "tan5FGG04rI6BMf94CFWe4kcbsIfE1GT289tT/7uysI36mAs/S2O2G2P+EMOmu6yuchQBmLFvZa5cvcDiSfyVQ=="}));
        }

        // A premium product the manager does not own stops enabling.
        if (premium && !hasProduct) {
            logger.severe((String) decodeString(new Object[]{decoderState, 16, "yQZumBA5fZGbwhKba3rJusgHZuq5HUieNP+p3B0VjXtIf9AZJtf8RoFnvZhz5bIG8hXSgniG+AzDlislo7LbKLEZ6f6hhH5OTb/5NsxEoikCGbpyomm5LMQSPY0VPKha"}) + (String) decodeString(new Object[]{decoderState, 17, "mz4uXmqYj7eUSXzZcv/QcA3RXcw3y1LO86+gXumurZ0="}));
            shutdown();
            return;
        }

        // The new logger becomes the bridge's logging provider only when ownership was confirmed.
        if (hasProduct && (premium || hasAlternateId)) {
            logger = new ConsoleLogger(getLoaderBootstrap().getName(), (String) decodeString(new Object[]{decoderState, 18, "Ct8jLOB8H1a+crkObRT/kKKClpwJAgsEuJXFQNAqj30="}), proxy);
            setLoggingProvider(logger);
        }

        PluginConfig settings = null;
        // Settings load only if the config resource exists. The debug flag comes from the key
        // decoded at index 19, and the config is then written to disk. When the resource is
        // missing, settings stays null, which later skips database setup.
        if (getResourceAsReader(configPath) != null) {
            settings = getSettingsConfig();

            logger.setDebug(settings.getBoolean((String) decodeString(new Object[]{decoderState, 19, "GUPokebLJOgf36V7RNkJApoy7JQIS1itqp1xQ//4Itk="})));

            keepSaveConfig(configPath);
        }
        for (Language lang : Language.validLanguages()) {
            // Each valid language builds a resource name as the index-20 prefix, the language id
            // and the index-21 suffix. Only names present as resources are saved, under a further
            // index-25 prefix.
            String language = (String) decodeString(new Object[]{decoderState, 20, "IFbGQPXK0jcuT6xqWlIfTVl7t/tdaiouEpuoBGrTuco="}) + lang.getId() + (String) decodeString(new Object[]{decoderState, 21, "4m8YcXkKTvV7a4tqCJI3xAsnJphDuNCJuuedY5RpBjI="});

            if (getResourceAsReader(language) != null) {
                logger.debug((String) decodeString(new Object[]{decoderState, 22, "0Nw+lGMaIWkmZa3w51f6KBz0loz4a0OoptBLrcXkN0GRGtgunXTnioZiJhXrGlUG"}) + (String) decodeString(new Object[]{decoderState, 23, "3XXP76FXiZfcEDgZ9UunLAC9Zg6S7hD/gvTGGPNwUb0="}) + language + (String) decodeString(new Object[]{decoderState, 24, "B2QT9/ICHX9f6eT1JcR7+YHbV3Fj354IjNLFHE4gBSc="}));
                keepSaveConfig((String) decodeString(new Object[]{decoderState, 25, "/39GQpu2eYix5aj22+uwVMdKxlI00DKXyiKM9BbhZZk="}) + language);
            }
        }

        // One more optional resource is saved only if it is bundled.
        if (getResourceAsReader((String) decodeString(new Object[]{decoderState, 26, "HE9qDFn66m8v7ClVkdnVblxhtgbaFM8AEamjo3YHhBg="})) != null) {
            logger.debug((String) decodeString(new Object[]{decoderState, 27, "rCzW1RFfZnpCDwOhPgTCJ3gW/eFPAfu0tot3CJaBliUyiL9bmTDOxTrhBj3hQcC8"}) + (String) decodeString(new Object[]{decoderState, 28, "3U8kmRVuKYSj/kgzHr+05jk3f1bx5Mp1AS6xiUK378O47Ak59NETjLFpwARudYr/"}) + (String) decodeString(new Object[]{decoderState, 29, "J0e6HjOuq7c9lpb+b79TyMeU4GOlf1GnluRn/GfObJY="}));
            keepSaveConfig((String) decodeString(new Object[]{decoderState, 30, "0e8YdjtTB6DvkTlWP0y2wH3VOPfeB5XH4D8HJeqnbuA="}) + (String) decodeString(new Object[]{decoderState, 31, "tAiPPxilNwSQqP3gaOIpskiykOI2AYYzc91BHWFMQxc="}));
        }

        try {
            if (settings != null && getPluginInfo().isUseDatabase()) {
                // The shared-connection path runs when this is the core, or the default config
                // lacks the index-32 key, or the index-33 key is false. Example: a non-core plugin
                // whose key is present and true takes the else branch and opens its own connection
                // after logging.
                if (isCore() || !getDefaultConfig().contains((String) decodeString(new Object[]{decoderState, 32, "kzJwT7sqnh80rMfhdi3lHfiNjYn8xL3cyUksXHytDjg="})) || !getDefaultConfig().getBoolean((String) decodeString(new Object[]{decoderState, 33, "5LsjpVjehxe3BdMgnmXmqU5Fh2f4h06J3+FD50EjGk0="}))) {
                    sqlDatabase = AbstractDatabase.setup(this);
                    // Only MySQL takes part in connection sharing; any other database type always
                    // opens its own connection.
                    if (sqlDatabase.isMySQL()) {
                        VelocityLoader loader = EvvaLiaHolder.getInstance();
                        VelocityPluginLoader corePlugin = (VelocityPluginLoader) loader.getVelocityPluginLoader();

                        // reuse the core plugin's open MySQL connection when there is one
                        if (getPlatformPlugin() == loader || corePlugin.getSqlDatabase() == null) {
                            sqlDatabase.openConnection();
                        } else if (!corePlugin.getSqlDatabase().isClosed() && corePlugin.getSqlDatabase().getConnection() != null) {
                            sqlDatabase.setConnection(corePlugin.getSqlDatabase().getConnection());
                        } else {
                            sqlDatabase.openConnection();
                        }
                    } else {
                        sqlDatabase.openConnection();
                    }
                } else {
                    logger.info((String) decodeString(new Object[]{decoderState, 34, "c7aYEPrKkH6GlrvDxlVk5DLSlBSLES3f3Hf4yqUpP0R/HKfmnC9Z1SlKTf9PrIpI"}) + (String) decodeString(new Object[]{decoderState, 35, "FB3utzcZ8Pwlfz88iohnFEbOVis1LUJoCAG/Qd1+hNA="}));
                    sqlDatabase = AbstractDatabase.setup(this);
                    sqlDatabase.openConnection();
                }
            }
            logger.debug((String) decodeString(new Object[]{decoderState, 36, "TpmVzo641ekHeF3TdpaCJrW993WvRQdmTEgTrpDwiEbrc2u2+GqgYb4lxCWACCj0GZ6E2Zh0MNoblgfOQqlqCg=="}) + (String) decodeString(new Object[]{decoderState, 37, "GpSKJEjswXkKLWdgR1rAv+5NOgDe7WN08bYBt/McA88="}));

            // The memory loader is initialised after the database step and before the bootstrap is
            // enabled.
            memoryLoader.init(this);

            // An exception from enable leaves the flag false, so onEnable ends before initialized
            // is set and onDisable will skip the bootstrap disable.
            boolean bootstrapEnabled = false;
            try {
                getLoaderBootstrap().enable();
                bootstrapEnabled = true;
            } catch (Exception e) {
                e.printStackTrace();
                logger.severe((String) decodeString(new Object[]{decoderState, 38, "UOUIjLAbiKeBOblm/XXya9B6zs4Yj2fFn146zyg+2TA="}) + (String) decodeString(new Object[]{decoderState, 39, "lZLWPGXEuAgjEuxCqqo7cu/+F+cm2RRiFOXtaCVA++w="}) + e);
                shutdown();
            }
            if (!bootstrapEnabled) {
                shutdown();
                return;
            }

            logger.info((String) decodeString(new Object[]{decoderState, 40, "FOI3gkqd6TUpNxDyn6pxobpk4jdrmPMvVOszYSwgpKMFvtA6PhLq5HUqHijYBvq6"}) + (String) decodeString(new Object[]{decoderState, 41, "bJm5AbEq2B3+p1CUuQdUgcTnfw2SgzRbHbwGMuq1bM8="}));

            // Even after a successful enable, a null or empty product id list shuts the plugin
            // down before it counts as initialized.
            if (getPluginInfo().getProductIds() == null || getPluginInfo().getProductIds().length <= 0) {
                logger.severe((String) decodeString(new Object[]{decoderState, 42, "6soay6bjRB2+kDEb7PJmKV5xY65cYN29DIIcaGTb8Sm7MG0/yKcLezc1DqhbhPt93+ZVjb3brOs5d26R8IpmDg=="}) + (String) decodeString(new Object[]{decoderState, 43, "6y2XFuGw84QRI2d6LaZ0pquMj6a4ZwnFBqD0iz11kWt/sW+LSCmJPLZwByFN5sdC"}));
                shutdown();
                return;
            }

            initialized = true;
            // The event carries the product name and is fired only once everything above
            // succeeded.
            proxy.getEventManager().fire(new PluginInitializeEvent(productInfo.getName()));
        } catch (Exception e) {
            // Any exception from the database, init or later steps is logged with its toString,
            // then shutdown runs and the stack trace is printed.
            String errorMessage = e.toString();
            logger.severe((String) decodeString(new Object[]{decoderState, 44, "m2tUqTsK1ZAikIJDAtLnyannROwmpE6jEYMgONBA7gw="}) + (String) decodeString(new Object[]{decoderState, 45, "9Vbk5dK7uJMq9BvI3bsL8D40FojtFTxdj1xJ7Xf1hiM="}) + errorMessage);
            shutdown();
            e.printStackTrace();
        }
    }

    public void onDisable() {
        // Only a fully enabled bootstrap is disabled; invalidate runs in every case.
        if (initialized) {
            getLoaderBootstrap().disable();
        }

        invalidate();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public PluginInfo pluginInfo() {
        return getLoaderBootstrap().pluginInfo();
    }

    @Override
    public int getServerPort() {
        // The port comes from the Velocity loader, not from the proxy.
        return velocityLoader.getPort();
    }

    @Override
    public InputStreamReader getResourceAsReader(String path) {
        InputStream s = getResource(path);
        // Resources are decoded as UTF-8. A null result means the resource is missing, and
        // onEnable relies on that as its existence test.
        return s != null ? new InputStreamReader(s, StandardCharsets.UTF_8) : null;
    }

    @Override
    public InputStream getResource(String path) {
        // An exact key lookup comes first. Two case-insensitive fallbacks then map one name to the
        // other: a request equal to the index-46 name falls back to the index-47 and index-48
        // name, and a request equal to the index-49 and index-50 name falls back to the index-51
        // name.
        byte[] data = resourceBytes.get(path);
        if (data == null && path.equalsIgnoreCase((String) decodeString(new Object[]{decoderState, 46, "fidZEMGzFj8dS6LktnuVJG9qPFA2zeVCaVghOLK2bKQ="}))) {
            data = resourceBytes.get((String) decodeString(new Object[]{decoderState, 47, "6vxez+IqQ0oA/TMJTQIoI3H4R7PE21QuDFHp3NR/6EY="}) + (String) decodeString(new Object[]{decoderState, 48, "mdlWjjZY8iAixvpVYifm31XgR5kCsmemBYmf7ZE/R0s="}));
        }
        if (data == null && path.equalsIgnoreCase((String) decodeString(new Object[]{decoderState, 49, "KNPmJFhk28soSRXLZV2y9pNMLwBqbD7gVFKy5ZRs004="}) + (String) decodeString(new Object[]{decoderState, 50, "Q2l/IYebD3eFmCuM2ak3ZEa1IHn6iA08goAKMaFadH0="}))) {
            data = resourceBytes.get((String) decodeString(new Object[]{decoderState, 51, "4okCall7UOiJla2Mln28BVc4LJEdzevoLGVy2Bl3ndo="}));
        }
        if (data == null) return null;
        // Each call returns a new stream over the stored bytes, so callers can read the same
        // resource repeatedly.
        return new ByteArrayInputStream(data);
    }

    public PluginDescription getPluginDescription() {
        return new PluginDescription(getName(), (String) decodeString(new Object[]{decoderState, 52, "alOMtmPKaagZZPMJhLVbPgn1refMuBFeS+D2NSQQNX0="}), newVersion);
    }

    public void keepSaveConfig(String... paths) {
        // Saves each path in turn through the single-path overload.
        Arrays.stream(paths).forEach(this::keepSaveConfig);
    }

    @Override
    public void keepSaveConfig(String path) {
        // A path that does not map to an existing file is skipped silently. Otherwise the file is
        // saved against the resource named after it, and an IOException is logged with the file
        // name instead of being thrown.
        File file = resolveConfigFile(path);
        if (!file.exists()) {
            return;
        }
        try {
            ConfigFileSaver.save(this, resolveResourceName(file.getName()), file);
        } catch (IOException e) {
            getLoggingProvider().severe((String) decodeString(new Object[]{decoderState, 53, "d6uQd6YV6snRVaptjQNWXWVV1jMfhMbunazSe7rJvbi9wj6YPHDscU3Wd8Ujv0ml"}) + (String) decodeString(new Object[]{decoderState, 54, "ZnqFyWKjCizf9KO01lm0x+TJcjPkWRhzXbFQ92v36No="}) + file.getName() + (String) decodeString(new Object[]{decoderState, 55, "nYHict0KU/Ejij9OfFPAtkF8t4KNHFECSQaRaqaxx2Q="}) + e);
        }
    }

    public PluginConfig<?> loadConfig(String s, InputStream stream) {
        // Loading a config from a stream is not supported here; every call throws
        // IllegalArgumentException.
        throw new IllegalArgumentException((String) decodeString(new Object[]{decoderState, 56, "07eVoItP5VJq2AzscZ4HUtpaLxVw+uQg3iwYi5TCG/SdKuHFisnJX0MLtjvK1FJx"}) + (String) decodeString(new Object[]{decoderState, 57, "IlQS1UFysxqVHjwCaPhBCWMz8faOq0YrpXswfe62MJ4="}));
    }

    public void loadConfigUtil(File file, InputStream stream) {
        // Both helpers delegate straight to FileCopier, to write a stream or copy one file to
        // another.
        FileCopier.writeStream(file, stream);
    }

    public void copyConfigUtil(File file, File file1) {
        FileCopier.copyFile(file, file1);
    }

    @Override
    public boolean isBungeeMode() {
        // Every call throws, with a message that starts with the plugin name.
        throw new IllegalArgumentException(getName() + (String) decodeString(new Object[]{decoderState, 58, "/gLhPK605PFp+sdhCVD23evBWBfklwibP+DxNh7LloD71VyxZT8wLEJn7QjghO5e"}) + (String) decodeString(new Object[]{decoderState, 59, "Hf/oBV06q4+V2vaNkMFBikpWZf69L7haUkUT1JqTfAs="}));
    }

    @Override
    public void runAsync(Runnable task) {
        // The task is handed to the proxy scheduler under this plugin's container with no delay.
        proxy.getScheduler()
                .buildTask(pluginContainer, task)
                .schedule();
    }

    public void runDelayedTask(Runnable task, long delay) {
        // The delay is in ticks of 50 ms, so a delay of 20 waits 1000 ms; very large values
        // overflow the long multiplication.
        proxy.getScheduler()
                .buildTask(pluginContainer, task)
                .delay(delay * 50, TimeUnit.MILLISECONDS)
                .schedule();
    }

    @Override
    public void runSync(Runnable task) {
        // Differs from runAsync only by the explicit zero delay; both go through the same
        // scheduler call.
        proxy.getScheduler()
                .buildTask(pluginContainer, task)
                .delay(0, TimeUnit.MILLISECONDS)
                .schedule();
    }

    public int runRepeatTaskSync(Runnable task, long start, long repeat) {
        // The sync and async variants share one implementation, so both behave the same on
        // Velocity.
        return scheduleRepeatTask(task, start, repeat);
    }

    public int runRepeatTaskAsync(Runnable task, long start, long repeat) {
        return scheduleRepeatTask(task, start, repeat);
    }

    public void cancelTask(int taskId) {
        // Removing the id first means a second cancel, or an unknown id, is simply ignored.
        ScheduledTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Maps the int ids handed out by scheduleRepeatTask to their Velocity tasks so cancelTask can
     * find them; ids start at 1 and are not reused within an instance.
     */
    private final Map<Integer, ScheduledTask> tasks = new HashMap<>();
    int nextTaskId = 1;

    private int scheduleRepeatTask(Runnable task, long start, long repeat) {
        // Example: start 20 and repeat 100 give a first run after 1000 ms and then one every 5000
        // ms; the returned id is the key for cancelTask.
        int id = nextTaskId++;
        ScheduledTask scheduledTask = getProxyServer().getScheduler().buildTask(pluginContainer, task)
                .delay(start * 50, TimeUnit.MILLISECONDS)
                .repeat(repeat * 50, TimeUnit.MILLISECONDS)
                .schedule();
        tasks.put(id, scheduledTask);
        return id;
    }

    @Override
    public PluginProduct getProduct() {
        // The licence object itself serves as the PluginProduct.
        return getProductInfo();
    }

    /**
     * Static fields shared by every instance: the derived AES key, a 60-slot cache of decoded
     * strings keyed by index, and the state array holding the key bytes.
     */
    private static Object cipherKey;
    private static Object[] decodedCache;
    private static Object[] decoderState;

    // args: state array, cache index, Base64 of IV followed by AES/CBC ciphertext
    public static Object decodeString(Object[] args) {
        try {
            // idx must lie in 0 to 59 because the cache has 60 slots. The cache is keyed only by
            // index, so a later call with the same index returns the first decoded text whatever
            // its input.
            int idx = (Integer) args[1];
            String enc = (String) args[2];
            Object decoder = args[0];
            Object[] cache = decodedCache;
            if (cache == null) {
                cache = new Object[60];
                decodedCache = cache;
            }
            Object buf2 = cache[idx];
            if (buf2 == null) {
                // On the first call the passed state is the still-null static field, so a new
                // state array is created and stored. Later call sites read the stored array.
                Object[] state = (Object[]) decoder;
                if (state == null) {
                    state = new Object[1];
                    decoderState = state;
                    // key material placeholder
                    state[0] = new byte[16];
                }
                byte[] key = (byte[]) state[0];

                // The key is derived once. The password is the state bytes followed by 32 more
                // bytes, read as UTF-8 text, and is run through PBKDF2WithHmacSHA1 with a 16-byte
                // salt, 15 iterations and a 256-bit output, which becomes the AES key.
                if (cipherKey == null) {
                    // key material placeholder
                    byte[] key2 = new byte[32];
                    byte[] password = new byte[key.length + key2.length];
                    System.arraycopy(key, 0, password, 0, key.length);
                    System.arraycopy(key2, 0, password, key.length, key2.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // salt placeholder
                    byte[] salt = new byte[16];
                    PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 15, 256);
                    byte[] encoded = factory.generateSecret(spec).getEncoded();
                    cipherKey = new SecretKeySpec(encoded, "AES");
                }
                // decrypt
                byte[] decoded = Base64.getDecoder().decode(enc);
                byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
                byte[] encryptedText = Arrays.copyOfRange(decoded, 16, decoded.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));
                byte[] decryptedText = cipher.doFinal(encryptedText);

                buf2 = new String(decryptedText, StandardCharsets.UTF_8);
                // Writing to the static cache means each index is decrypted at most once per class
                // load.
                decodedCache[idx] = buf2;
            }
            return buf2;
        } catch (Throwable t) {
            // Any failure, checked or not, propagates unwrapped to the caller of the method that
            // asked for the string.
            throw sneakyThrow(t);
        }
    }

    /**
     * Throws the given exception cast to T. Because T is erased, checked exceptions such as
     * GeneralSecurityException pass through without being declared; the RuntimeException return
     * type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
