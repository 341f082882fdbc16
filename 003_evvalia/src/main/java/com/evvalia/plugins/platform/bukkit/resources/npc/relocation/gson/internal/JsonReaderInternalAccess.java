package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.internal;

import com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  /**
   * Static hook that lets code outside the stream package turn a peeked NAME into a STRING.
   */
  public static JsonReaderInternalAccess INSTANCE;

  /**
   * Changes the type of the current {@link JsonReader#peek() peeked token}
   * from {@link JsonToken#NAME NAME} to {@link JsonToken#STRING STRING}.
   *
   * @throws java.io.IOException
   */
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
