package com.evvalia.plugins.platform.bukkit.resources.npc.npc;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A callback for NPC spawning
 */
@FunctionalInterface
public interface SpawnCustomizer {
    /**
     * Handles the spawning of an NPC
     *
     * @param npc An NPC
     * @param recipient The player that is to see the NPC
     */
    void handleSpawn(@NotNull NPC npc, @NotNull Player recipient);
}
