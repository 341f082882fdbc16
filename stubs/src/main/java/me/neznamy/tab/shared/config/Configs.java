// Stand-in for the TAB API (not served here): only the members this project uses.
package me.neznamy.tab.shared.config;

public class Configs {
    private final Config config;

    public Configs(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }
}
