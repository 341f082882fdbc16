/*
 * Declares a public class that has no fields or methods.
 */
package com.evvalia.plugins.platform.bukkit.game;

public class GameType {

}
