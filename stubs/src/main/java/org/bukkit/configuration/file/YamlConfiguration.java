// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit.configuration.file;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.Yaml;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class YamlConfiguration extends FileConfiguration {

    // A missing or unreadable file gives an empty configuration, as Bukkit does.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    config.root.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return config;
    }
}
