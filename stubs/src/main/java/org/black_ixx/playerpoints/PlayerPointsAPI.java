// Stand-in for the PlayerPoints API (not served here): only the members this project uses.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps each player's points in a map. */
public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public boolean give(UUID playerId, int amount) {
        if (amount <= 0) {
            return false;
        }
        points.merge(playerId, amount, Integer::sum);
        return true;
    }

    public boolean take(UUID playerId, int amount) {
        if (amount <= 0 || look(playerId) < amount) {
            return false;
        }
        points.merge(playerId, -amount, Integer::sum);
        return true;
    }

    public int look(UUID playerId) {
        return points.getOrDefault(playerId, 0);
    }
}
