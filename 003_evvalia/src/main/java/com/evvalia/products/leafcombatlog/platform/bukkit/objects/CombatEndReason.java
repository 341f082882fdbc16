/*
 * Causes reported when a combat ends, for example through CombatEndEvent.getReason.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit.objects;

public enum CombatEndReason {
    TIME_OUT,
    QUIT,
    DEATH,
    CHANGE_ENEMY,
    CUSTOM
}
