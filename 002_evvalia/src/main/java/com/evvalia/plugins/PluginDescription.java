package com.evvalia.plugins;

/**
 * Name, description and version of a loaded plugin, as its platform loader reports them.
 */
public class PluginDescription {

    private final String name;
    private final String description;
    private final String version;

    public PluginDescription(String name, String description, String version) {
        this.name = name;
        this.description = description;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }
}
