// Stand-in for the TAB API (not served here): only the members this project uses.
package me.neznamy.tab.shared.config.file;

import java.util.Map;

/** TAB's config.yml as nested maps, read by dotted paths. */
public class ConfigurationFile {
    private final Map<String, Object> values;

    public ConfigurationFile(Map<String, Object> values) {
        this.values = values;
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
    }
}
