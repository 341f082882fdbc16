/*
 * Builds scoreboard team names from "LP", the sort priority clamped to 0..99999 and zero-padded to
 * five digits, and the first eight characters of an id with dashes removed, uppercased; the
 * fixed-width number keeps text order equal to numeric order.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import java.util.Locale;

import org.bukkit.entity.Player;

/**
 * Creates stable scoreboard team ids that sort by priority while keeping a player-specific suffix.
 */
final class NametagTeamName {

    private static final int MIN_PRIORITY = 0;
    private static final int MAX_PRIORITY = 99_999;

    private NametagTeamName() {
    }

    static String create(Player player, int sortPriority) {
        return create(player.getUniqueId().toString().replace("-", ""), sortPriority);
    }

    static String create(String stableId, int sortPriority) {
        int priority = Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, sortPriority));
        String hash = stableId == null ? "00000000" : stableId.replace("-", "");
        // Short ids are left-padded with zeros: id "ab" with priority 42 gives "LP00042000000AB",
        // and priority -5 would give "LP00000000000AB".
        if (hash.length() < 8) {
            hash = String.format(Locale.ROOT, "%8s", hash).replace(' ', '0');
        }

        hash = hash.substring(0, 8).toUpperCase(Locale.ROOT);
        return String.format(Locale.ROOT, "LP%05d%s", priority, hash);
    }
}
