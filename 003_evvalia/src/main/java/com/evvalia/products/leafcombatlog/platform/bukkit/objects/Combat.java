/*
 * Contract for one combat between players, identified by a string ID. finish ends it with a forced
 * flag, a reason and a dead player.
 */
package com.evvalia.products.leafcombatlog.platform.bukkit.objects;

import java.util.List;

import org.bukkit.entity.Player;

public interface Combat {

    String getId();

    List<Player> getPlayers();

    boolean isAntiBoring();

    Player getOpponent(Player player);

    boolean isAdversary(Player player);

    void finish(boolean forced, CombatEndReason reason, Player deadPlayer);

}
