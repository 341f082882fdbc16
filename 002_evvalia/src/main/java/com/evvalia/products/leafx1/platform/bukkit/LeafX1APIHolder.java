/*
 * Keeps the single LeafX1API registered once through init, which the interface's static and
 * default methods read back.
 */
package com.evvalia.products.leafx1.platform.bukkit;

import com.evvalia.plugins.PluginLoader;

public class LeafX1APIHolder {

    private static LeafX1API api;

    public static void init(LeafX1API api) {
        // A second init throws, so the first registration stays.
        if (LeafX1APIHolder.api != null) {
          throw new IllegalArgumentException("Already set!");
        }
  
        // getName and getVersion run before assignment, so the implementation passed in must
        // already override them.
        PluginLoader.getCore().getLoggingProvider().debug("[API] " + api.getName() + " v" + api.getVersion() + ": API do plugin disponivel.");
        LeafX1APIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        // The plugin is found by the API's name, so calling this before init throws
        // NullPointerException.
        return (T) ((PluginLoader) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafX1API getApi() {
        return api;
    }

}
