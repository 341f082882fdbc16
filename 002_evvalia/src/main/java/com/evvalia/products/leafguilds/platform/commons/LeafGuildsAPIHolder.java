/*
 * Holds the single LeafGuildsAPI for static access: init sets it once, getApi returns it, and
 * getInstance fetches the plugin registered under the API's name and returns its platform loader
 * for the requested class.
 */
package com.evvalia.products.leafguilds.platform.commons;

import com.evvalia.plugins.PluginLoader;

public class LeafGuildsAPIHolder {

    private static LeafGuildsAPI api;

    public static void init(LeafGuildsAPI api) {
        if (LeafGuildsAPIHolder.api != null) {
            throw new IllegalArgumentException("Already set!");
        }
        // The name and version are read before assignment, so an instance whose getName throws is
        // never stored.
        PluginLoader.getCore().getLoggingProvider().debug("[API] "+api.getName()+" v"+api.getVersion()+": API do plugin disponivel.");
        LeafGuildsAPIHolder.api = api;
    }

    public static <T> T getInstance(Class<?> loader) {
        return ((PluginLoader<?>) PluginLoader.getPlugins().get(api.getName())).getPlatformLoader(loader);
    }

    public static LeafGuildsAPI getApi() {
        return api;
    }

}
