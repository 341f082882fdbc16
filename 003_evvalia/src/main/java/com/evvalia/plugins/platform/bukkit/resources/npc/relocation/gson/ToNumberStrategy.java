package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Defines a strategy to deserialize a number. 
 *
 */
public interface ToNumberStrategy {
  /** 
   * Reads a number from given JsonReader.
   *
   * @param in JsonReader
   * @return the number
   * @throws IOException if any IO exception happens
   */
  Number readNumber(JsonReader in) throws IOException;
}
