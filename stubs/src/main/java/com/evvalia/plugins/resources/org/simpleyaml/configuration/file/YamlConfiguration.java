// Stand-in for the simpleyaml configuration API (not served here): only the members this project uses.
package com.evvalia.plugins.resources.org.simpleyaml.configuration.file;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.Configuration;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.MemorySection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.DumperOptions;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.Yaml;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.error.YAMLException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class YamlConfiguration extends MemorySection implements Configuration {

    public static YamlConfiguration loadConfiguration(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) throws IOException {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) {
                config.putAll((Map<?, ?>) loaded);
            }
        } catch (YAMLException e) {
            throw new IOException(e);
        }
        return config;
    }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toMap(), writer);
        }
    }
}
