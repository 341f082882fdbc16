// Stand-in for the yPoints API (not served here): only the members this project uses.
package com.ystoreplugins.ypoints.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

public class yPointsAPI {
    /** The loaded instance; null while yPoints is not enabled. */
    public static yPointsAPI ypointsapi;

    private final Map<UUID, PointsPlayer> players = new ConcurrentHashMap<>();

    public PointsPlayer getPlayer(Player player) {
        return players.computeIfAbsent(player.getUniqueId(), id -> new PointsPlayer());
    }
}
