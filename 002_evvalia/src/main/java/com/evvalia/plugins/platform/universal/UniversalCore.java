package com.evvalia.plugins.platform.universal;

import com.evvalia.plugins.PluginLoader;

/**
 * Universal core instance for accessing the {@link PluginLoader}.
 */
public class UniversalCore {

    /**
     * Gets the {@link PluginLoader}.
     * @return the {@link PluginLoader}
     */
    public static PluginLoader<?> getInstance() {
        // Looked up on every call, so it follows later changes to the core.
        return PluginLoader.getCore();
    }
}
