package com.evvalia.plugins.database;

import com.evvalia.plugins.PluginLoader;

/**
 * This is a basic interface to construct databases!
 */
public interface DatabaseConstructor {

    /**
     * Called without arguments; any state it builds is kept by the implementer.
     */
    void setup();

    PluginLoader<?> getPluginLoader();
}
