package com.evvalia.tags.platform.bukkit.nametag2;

import com.evvalia.tags.platform.bukkit.api2.TagProvider;
import com.evvalia.tags.platform.bukkit.nametag.impl.NametagManagerImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the nametag teams by team name and each player's team by player name, and sets players'
 * nametags through its provider.
 */
public class TagManager {

    private final Map<String, NameTag> tags = new ConcurrentHashMap<>();
    private final Map<String, NameTag> importedTags = new ConcurrentHashMap<>();
    private final TagProvider provider;

    public TagManager(String name) {
        this.provider = new NametagManagerImpl(name, this);
    }

    public Map<String, NameTag> getTags() {
        return tags;
    }

    public Map<String, NameTag> getImportedTags() {
        return importedTags;
    }

    public TagProvider getProvider() {
        return provider;
    }

    /**
     * The team of the player, or null.
     */
    public NameTag getTag(String playerName) {
        return importedTags.get(playerName);
    }

    public void createTagVisible(String playerName, String prefix, String suffix, String color, int priority, boolean visible) {
        provider.setTagOptions(playerName, prefix, suffix, color, priority, visible);
    }
}
