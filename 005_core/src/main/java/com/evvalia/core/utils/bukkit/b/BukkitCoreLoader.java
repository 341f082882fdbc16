package com.evvalia.core.utils.bukkit.b;

import com.evvalia.core.platform.bukkit.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bootstrap.CoreBootstrap;
import com.evvalia.core.utils.bukkit.logging.BukkitLoggingProvider;
import com.evvalia.core.utils.bukkit.logging.BukkitPlugin;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Plugin loader of the core plugin on Bukkit: the one Bukkit loads through BukkitBootstrap. It
 * checks the licence before the bootstrap is enabled.
 */
public class BukkitCoreLoader extends BukkitPlugin<BukkitLoader> {

    /** Cleared by the bootstrap when a plugin the core needs is not enabled. */
    public static boolean requiredPluginEnabled = true;

    private final BukkitLoader bukkitLoader;
    private ProductLicense productInfo;
    private boolean enabled;

    public BukkitCoreLoader(BukkitLoader bukkitLoader, LoaderBootstrap<BukkitLoader> bootstrap) {
        super(bukkitLoader, bootstrap, bukkitLoader.getPluginClassLoader(), new BukkitLoggingProvider(bootstrap.getName()));
        this.bukkitLoader = bukkitLoader;
    }

    @Override
    public void onLoad() {
        // BukkitLoader runs the core bootstrap's load itself; other plugins load here.
        if (!isCore()) getLoaderBootstrap().load();
    }

    @Override
    public void onEnable() {
        LoggingProvider loggingProvider = getLoggingProvider();
        productInfo = new ProductLicense(this, getPluginInfo().getProductIds());
        if (productInfo.getProduct() == null) {
            loggingProvider.severe("No product found for " + getName() + ".");
            shutdown();
            return;
        }
        // The core initialises first, so that getCurrentInstance below sees its manager.
        if (isCore()) {
            CoreBootstrap.start(this);
            PlatformManager.getInstance(this);
        }
        PlatformManager manager = PlatformManager.getCurrentInstance();
        if (productInfo.isPremium() && (manager == null || !manager.hasProduct(getProductId()))) {
            loggingProvider.severe("No licence for " + getName() + ".");
            shutdown();
            return;
        }
        try {
            if (hasResource("config.yml")) {
                keepSaveConfig("config.yml");
                loggingProvider.setDebug(getDefaultConfig().getBoolean("debug-mode"));
            }
            for (Language language : Language.validLanguages()) {
                String path = "lang/messages_" + language.getId().toLowerCase() + ".yml";
                if (hasResource(path)) keepSaveConfig(path);
            }
            if (getPluginInfo().isUseDatabase()) {
                sqlDatabase = AbstractDatabase.setup(this);
                sqlDatabase.openConnection();
            }
            getLoaderBootstrap().enable();
            enabled = true;
            EvvaLiaAPI.callConsumer(productInfo.getBaseName());
            Bukkit.getPluginManager().callEvent(new PluginInitializeEvent(productInfo.getBaseName()));
        } catch (Exception e) {
            e.printStackTrace();
            loggingProvider.severe("Could not enable " + getName() + ": " + e);
            shutdown();
        }
    }

    @Override
    public void onDisable() {
        if (enabled) getLoaderBootstrap().disable();
        enabled = false;
        if (sqlDatabase != null) sqlDatabase.close();
        invalidate();
    }

    @Override
    public void shutdown() {
        onDisable();
        Bukkit.getPluginManager().disablePlugin(bukkitLoader);
    }

    @Override
    public String getNewVersion() {
        return productInfo == null ? null : productInfo.getVersion();
    }

    @Override
    public boolean isPremium() {
        return PlatformManager.getCurrentInstance().hasProduct(getProductId());
    }

    @Override
    public PluginProduct getProduct() {
        return productInfo;
    }

    @Override
    public LoggingProvider getLoggingProvider(String prefix) {
        return new BukkitLoggingProvider(getName(), prefix);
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
    public File getPluginFile() {
        try {
            return new File(bukkitLoader.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getServerPort() {
        return Bukkit.getServer().getPort();
    }

    @Override
    public InputStreamReader getResourceAsReader(String path) {
        InputStream inputStream = getResource(path);
        return inputStream == null ? null : new InputStreamReader(inputStream, StandardCharsets.UTF_8);
    }

    @Override
    public InputStream getResource(String path) {
        return bukkitLoader.getResource(path);
    }

    @Override
    public PluginDescription getPluginDescription() {
        return new PluginDescription(bukkitLoader.getName(), bukkitLoader.getDescription().getDescription(), bukkitLoader.getDescription().getVersion());
    }
}
