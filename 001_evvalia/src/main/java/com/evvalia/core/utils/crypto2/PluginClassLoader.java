package com.evvalia.core.utils.crypto2;

import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.commons.resources.WebAccessAPI;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Fetches the licensed products the platform manager lists, so that PluginJarLoader loads them.
 */
public class PluginClassLoader {

    /** Product ids that are already loaded. */
    public static final Set<String> loadedPlugins = new HashSet<>();

    public static void loadPlugin(PlatformManager.ProductEntry product) {
        if (loadedPlugins.contains(product.getProductId())) return;
        File folder = new File(PluginLoader.getCore().getDataFolder(), "plugins");
        folder.mkdirs();
        File jar = new File(folder, product.getSlug() + ".jar");
        if (!WebAccessAPI.downloadFile(product.getUrl(), jar))
            PluginLoader.getCore().getLoggingProvider().error("Could not download " + product.getName());
    }
}
