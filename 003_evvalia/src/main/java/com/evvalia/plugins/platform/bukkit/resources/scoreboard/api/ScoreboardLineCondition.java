/*
 * Turns a condition string into a per-player check for scoreboard lines. build returns an
 * always-true condition for null or empty input; otherwise the check runs the string through
 * StringConditions.applyConditions for the player and passes only when the result equals "true",
 * ignoring case.
 */
package com.evvalia.plugins.platform.bukkit.resources.scoreboard.api;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import org.bukkit.entity.Player;

public interface ScoreboardLineCondition {

    String getCondition();

    boolean isValid(Player player);

    static ScoreboardLineCondition build(String condition) {
        if (condition == null || condition.isEmpty()) {
            return new ScoreboardLineCondition() {
                @Override
                public String getCondition() {
                    return "";
                }

                @Override
                public boolean isValid(Player player) {
                    return true;
                }
            };
        }

        return new ScoreboardLineCondition() {
            @Override
            public String getCondition() {
                return condition;
            }

            @Override
            public boolean isValid(Player player) {
                // A condition that resolves to "TRUE" passes, while "yes" or "1" fails.
                return StringConditions.applyConditions(player, getCondition()).equalsIgnoreCase("true");
            }
        };
    }

}
