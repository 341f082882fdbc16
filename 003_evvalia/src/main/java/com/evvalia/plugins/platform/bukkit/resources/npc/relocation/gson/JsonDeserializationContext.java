package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during invocation of its
 * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)}
 * method.
 *
 * @see JsonDeserializer
 */
public interface JsonDeserializationContext {
  /**
   * Invokes default deserialization on the specified object. It should never be
   * invoked on the element received as a parameter of the
   * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)}
   * method as this will cause an infinite loop of deserializers. This method is helpful when
   * you are writing a custom deserializer of a class hierarchy and want to use the default
   * deserialization for sub-classes.
   *
   * @param json The object to deserialize
   * @param typeOfT The type of the Object to deserialize to
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
