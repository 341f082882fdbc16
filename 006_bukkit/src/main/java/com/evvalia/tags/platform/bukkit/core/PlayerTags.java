package com.evvalia.tags.platform.bukkit.core;

import com.evvalia.plugins.PluginConfig;

import java.util.List;

/**
 * The worlds of config.yml's worlds.list; when worlds.restricted is set, players there cannot pick
 * a tag.
 */
public class PlayerTags {

    private final List<String> worlds;
    private final boolean restricted;

    public PlayerTags(TagManager manager, PluginConfig<?> config) {
        this.worlds = config.getStringList("worlds.list");
        this.restricted = config.getBoolean("worlds.restricted");
    }

    public boolean containsWorld(String world) {
        return worlds.stream().anyMatch(world::equalsIgnoreCase);
    }

    public boolean isRestricted() {
        return restricted;
    }
}
