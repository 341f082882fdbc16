/*
 * Wraps a BungeeCord PluginDescription as a PluginMeta by forwarding each accessor directly, so
 * values reach callers unchanged and no checked exceptions are declared.
 */
package com.evvalia.core.utils.loader;

import java.util.Set;

import net.md_5.bungee.api.plugin.PluginDescription;

public class PluginDescriptionAdapter implements PluginMeta {
    private final PluginDescription description;

    /**
     * Keeps the given description; a null one fails only when an accessor is called.
     */
    public PluginDescriptionAdapter(PluginDescription description) {
        this.description = description;
    }

    @Override
    public String getMain() {
        return description.getMain();
    }

    @Override
    public Set<String> getDepends() {
        return description.getDepends();
    }

    @Override
    public Set<String> getSoftDepends() {
        return description.getSoftDepends();
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public String getVersion() {
        return description.getVersion();
    }
}
