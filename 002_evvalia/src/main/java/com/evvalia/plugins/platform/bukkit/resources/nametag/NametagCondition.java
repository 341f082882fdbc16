package com.evvalia.plugins.platform.bukkit.resources.nametag;

import org.bukkit.entity.Player;

/**
 * Runtime predicate for a nametag package.
 *
 */
public interface NametagCondition {

    /**
     * Checked last in NametagPackage.matches, only after all other set criteria pass.
     */
    boolean test(Player player);
}
