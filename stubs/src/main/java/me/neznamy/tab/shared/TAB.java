// Stand-in for the TAB API (not served here): only the members this project uses.
package me.neznamy.tab.shared;

import me.neznamy.tab.shared.config.Configs;

public class TAB {
    private static TAB instance;

    private final Configs configuration;

    /** Creating the TAB object makes it the instance, as enabling the real plug-in does. */
    public TAB(Configs configuration) {
        this.configuration = configuration;
        instance = this;
    }

    public static TAB getInstance() {
        return instance;
    }

    public Configs getConfiguration() {
        return configuration;
    }
}
