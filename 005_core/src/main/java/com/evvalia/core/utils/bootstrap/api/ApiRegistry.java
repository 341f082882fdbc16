package com.evvalia.core.utils.bootstrap.api;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.products.evvalia.platform.commons.EvvaLiaAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the plugins that initialize while the core loads its products, and reports them once
 * loading is complete.
 */
public class ApiRegistry {
    public static final ApiRegistry instance = new ApiRegistry();

    private final List<String> initialized = new ArrayList<>();
    private boolean collecting;

    private ApiRegistry() {
        EvvaLiaAPI.onPluginInitialize(name -> {
            if (collecting) initialized.add(name);
        });
    }

    public void prepare() {
        initialized.clear();
        collecting = true;
    }

    public void complete() {
        collecting = false;
        PluginLoader.getCore().getLoggingProvider().debug("Plugins initialized: " + initialized);
    }
}
