/*
 * Holds the library version string; the private constructor blocks instantiation.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.internal;

/**
 * Build configuration
 *
 */
public final class GsonBuildConfig {

  public static final String VERSION = "2.8.9";

  private GsonBuildConfig() {}
}
