/*
 * Contract for one external balance source: a name used both as the registry key and for the
 * plugin lookup, setup, per-player balance operations, and optional lowercase aliases.
 */
package com.evvalia.plugins.platform.bukkit.resources.economy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public interface IEconomy {

  String getName();
  boolean isCash();

  boolean initialize();

  boolean isInitialized();

  void add(Player player, double cash);

  void remove(Player player, double cash);

  boolean has(Player player, double cash);

  double get(Player player);

  default List<String> getAliases() {
    return new ArrayList<>();
  }

}
