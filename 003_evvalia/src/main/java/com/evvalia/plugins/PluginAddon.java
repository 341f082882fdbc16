/*
 * Contract for a plugin addon: identity, lifecycle hooks, and configs kept under the addon's own
 * folder through its plugin loader.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.io.InputStream;

public interface PluginAddon {

    String getId();
    String getName();
    String getPluginName();
    String getVersion();
    void onLoad();
    void onDisable();
    void reload();
    /**
     * Paths resolve under "addons/<name>/", so an addon named Shop loading "items.yml" uses
     * "addons/Shop/items.yml".
     */
    default PluginConfig<?> loadConfig(String path, InputStream inputStream) {
        return getPluginLoader()
                .loadConfig("addons/" + getName() + "/" + path, inputStream);
    }
    default PluginConfig<?> getConfig() {
        return getPluginLoader()
                .getConfig("addons/" + getName() + "/config.yml");
    }
    default PluginConfig<?> getConfig(String path) {
        return getPluginLoader()
                .getConfig("addons/" + getName() + "/" + path);
    }
    PluginLoader<?> getPluginLoader();
    default LoggingProvider getLoggingProvider() {
        return getPluginLoader().getLoggingProvider();
    }

}
