package com.evvalia.core.utils.bungee.loader;

import com.evvalia.core.platform.bungee.api.events.PluginInitializeEvent;
import com.evvalia.core.utils.ProductLicense;
import com.evvalia.core.utils.bungee.BungeeConfigLoader;
import com.evvalia.core.utils.bungee.EncryptedBungeeLogger;
import com.evvalia.core.utils.crypto3.ConfigFileSaver;
import com.evvalia.core.utils.crypto3.FileCopier;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginDescription;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.loader.BungeeMemoryLoader;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * Plugin loader of a product plugin that the core loaded from its jar into memory on BungeeCord,
 * the twin of the Bukkit BukkitPluginMain: its classes and resources come from the jar's bytes,
 * and it runs on the core's proxy plugin. The licence is checked before the bootstrap is enabled.
 */
public class BungeeLeafPlugin extends BungeeConfigLoader<BungeeMemoryLoader> {

    private final Map<String, byte[]> resourceBytes;
    private final Plugin corePlugin;
    private final BungeeMemoryLoader memoryLoader;
    private final ProductLicense productInfo;
    private boolean enabled;
    private boolean bootstrapEnabled;

    public BungeeLeafPlugin(Map<String, byte[]> classBytes, Map<String, byte[]> resourceBytes, Plugin corePlugin,
                            BungeeMemoryLoader memoryLoader, LoaderBootstrap<BungeeMemoryLoader> bootstrap) {
        super(memoryLoader, bootstrap, memoryLoader.getPluginClassLoader(), new EncryptedBungeeLogger(bootstrap.getName()));
        this.resourceBytes = resourceBytes;
        this.corePlugin = corePlugin;
        this.memoryLoader = memoryLoader;
        this.productInfo = new ProductLicense(this, getPluginInfo().getProductIds());
    }

    @Override
    public void onLoad() {
        getLoaderBootstrap().load();
        onEnable();
    }

    @Override
    public void onEnable() {
        if (enabled) return;
        enabled = true;
        LoggingProvider loggingProvider = getLoggingProvider();
        if (productInfo.getProduct() == null || !PlatformManager.getCurrentInstance().hasProduct(getProductId())) {
            loggingProvider.severe("No licence for " + getName() + ".");
            shutdown();
            return;
        }
        try {
            for (Language language : Language.validLanguages()) {
                String path = "lang/messages_" + language.getId().toLowerCase() + ".yml";
                if (getResourceAsReader(path) != null) keepSaveConfig(path);
            }
            if (getPluginInfo().isUseDatabase()) {
                sqlDatabase = AbstractDatabase.setup(this);
                sqlDatabase.openConnection();
            }
            memoryLoader.init(this);
            getLoaderBootstrap().enable();
            bootstrapEnabled = true;
            EvvaLiaAPI.callConsumer(productInfo.getBaseName());
            ProxyServer.getInstance().getPluginManager().callEvent(new PluginInitializeEvent(productInfo.getBaseName()));
        } catch (Exception e) {
            e.printStackTrace();
            shutdown();
        }
    }

    @Override
    public void onDisable() {
        invalidate();
        enabled = false;
        if (bootstrapEnabled) getLoaderBootstrap().disable();
        bootstrapEnabled = false;
    }

    @Override
    public void shutdown() {
        onDisable();
    }

    @Override
    public Plugin getPlugin2() {
        return corePlugin;
    }

    @Override
    public String getNewVersion() {
        return productInfo.getVersion();
    }

    @Override
    public IPluginUpdater getUpdater() {
        return null;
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
        return new EncryptedBungeeLogger(getName(), prefix);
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
        return null;
    }

    @Override
    public int getServerPort() {
        return ProxyServer.getInstance().getConfig().getListeners().iterator().next().getHost().getPort();
    }

    @Override
    public InputStreamReader getResourceAsReader(String name) {
        InputStream inputStream = getResource(name);
        return inputStream == null ? null : new InputStreamReader(inputStream, StandardCharsets.UTF_8);
    }

    @Override
    public InputStream getResource(String name) {
        byte[] bytes = resourceBytes.get(name);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public PluginDescription getPluginDescription() {
        return new PluginDescription(getName(), "", productInfo.getVersion());
    }

    @Override
    public void runAsync(Runnable task) {
        ProxyServer.getInstance().getScheduler().runAsync(corePlugin, task);
    }

    @Override
    public void runSync(Runnable task) {
        ProxyServer.getInstance().getScheduler().schedule(corePlugin, task, 0L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void runDelayedTask(Runnable task, long delayTicks) {
        ProxyServer.getInstance().getScheduler().schedule(corePlugin, task, delayTicks * 50L, TimeUnit.MILLISECONDS);
    }

    @Override
    public int runRepeatTaskSync(Runnable task, long delayTicks, long repeatTicks) {
        return ProxyServer.getInstance().getScheduler().schedule(corePlugin, task, delayTicks * 50L, repeatTicks * 50L, TimeUnit.MILLISECONDS).getId();
    }

    @Override
    public int runRepeatTaskAsync(Runnable task, long delayTicks, long repeatTicks) {
        return runRepeatTaskSync(task, delayTicks, repeatTicks);
    }

    @Override
    public void cancelTask(int taskId) {
        ProxyServer.getInstance().getScheduler().cancel(taskId);
    }

    /** Like its twins, this loader loads no config from a stream. */
    @Override
    public PluginConfig<?> loadConfig(String name, InputStream inputStream) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void keepSaveConfig(String... names) {
        for (String name : names) keepSaveConfig(name);
    }

    @Override
    public void keepSaveConfig(String name) {
        File configFile = getConfigFile(name);
        if (!configFile.exists()) return;
        try {
            ConfigFileSaver.save(this, resolveResourceName(configFile.getName()), configFile);
        } catch (IOException e) {
            getLoggingProvider().severe("Could not save " + name + ": " + e);
        }
    }

    @Override
    public void loadConfigUtil(File file, InputStream inputStream) {
        FileCopier.writeStream(file, inputStream);
    }

    @Override
    public void copyConfigUtil(File source, File override) {
        FileCopier.copyFile(source, override);
    }
}
