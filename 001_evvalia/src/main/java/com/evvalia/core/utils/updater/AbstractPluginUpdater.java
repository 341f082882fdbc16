package com.evvalia.core.utils.updater;

import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

/**
 * Base of a plugin's update check: keeps the plugin and the last newer version found.
 */
public abstract class AbstractPluginUpdater implements IPluginUpdater {

    private final PluginLoader<?> pluginLoader;
    protected String lastUpdate;

    public AbstractPluginUpdater(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }

    @Override
    public String getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public String getCurrentVersion() {
        return pluginLoader.getVersion();
    }

    public abstract LoggingProvider getLoggingProvider();
}
