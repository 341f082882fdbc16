// Stand-in for the TAB API (not served here): only the members this project uses.
package me.neznamy.tab.shared.config;

import me.neznamy.tab.shared.config.file.ConfigurationFile;

public class Config {
    private final ConfigurationFile config;

    public Config(ConfigurationFile config) {
        this.config = config;
    }

    public ConfigurationFile getConfig() {
        return config;
    }
}
