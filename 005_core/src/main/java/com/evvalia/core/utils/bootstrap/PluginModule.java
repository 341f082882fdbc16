package com.evvalia.core.utils.bootstrap;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import lombok.Getter;
import lombok.Setter;

public abstract class PluginModule {

    private final PluginLoader loader;
    @Setter
    @Getter
    public String description;

    public PluginModule(PluginLoader loader) {
        this.loader = loader;
    }

    public abstract boolean isEnabled();

    public PluginLoader getPluginLoader() {
        return loader;
    }

    public String getLoaderVersion() {
        return loader.getVersion();
    }

    public abstract LoggingProvider getLoggingProvider();

}
