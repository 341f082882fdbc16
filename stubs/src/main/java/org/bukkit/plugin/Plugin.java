// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    File getDataFolder();

    Server getServer();

    Logger getLogger();

    InputStream getResource(String filename);

    FileConfiguration getConfig();

    void onLoad();

    void onEnable();

    void onDisable();
}
