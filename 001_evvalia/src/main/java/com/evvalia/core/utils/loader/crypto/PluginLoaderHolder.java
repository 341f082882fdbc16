/*
 * Wraps one plugin loader in a final field set once by the constructor.
 */
package com.evvalia.core.utils.loader.crypto;

import com.evvalia.plugins.PluginLoader;

public class PluginLoaderHolder {

    private final PluginLoader<?> loader;

    public PluginLoaderHolder(PluginLoader<?> loader) {
        this.loader = loader;
    }

}
