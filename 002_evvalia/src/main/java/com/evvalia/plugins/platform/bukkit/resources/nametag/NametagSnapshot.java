/*
 * Immutable record of what is applied to one player: UUID, name, scoreboard team name, a source
 * label and the profile. The constructor is package-private, so only code in this package creates
 * snapshots, and each getter returns the stored value as is.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import java.util.UUID;

/**
 * Read-only view of what is currently applied for a player.
 *
 */
public final class NametagSnapshot {

    private final UUID uniqueId;
    private final String playerName;
    private final String teamName;
    private final String source;
    private final NametagProfile profile;

    NametagSnapshot(UUID uniqueId, String playerName, String teamName, String source, NametagProfile profile) {
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        this.teamName = teamName;
        this.source = source;
        this.profile = profile;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getSource() {
        return source;
    }

    public NametagProfile getProfile() {
        return profile;
    }
}
