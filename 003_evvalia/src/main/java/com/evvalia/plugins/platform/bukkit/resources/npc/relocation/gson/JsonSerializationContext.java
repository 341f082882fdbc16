package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import java.lang.reflect.Type;

/**
 * Context for serialization that is passed to a custom serializer during invocation of its
 * {@link JsonSerializer#serialize(Object, Type, JsonSerializationContext)} method.
 * 
 * 
 * @see JsonSerializer
 */
public interface JsonSerializationContext {
  /**
   * Invoke default serialization on the specified object. It should never be
   * invoked on the element received as a parameter of the
   * {@link JsonSerializer#serialize(Object, Type, JsonSerializationContext)} method as
   * this will cause an infinite loop. This method is helpful when you are writing
   * a custom serializer of a class hierarchy and want to use the default serialization
   * for sub-classes.
   *
   * @param src the object that needs to be converted to Json.
   * @return a tree of {@link JsonElement}s corresponding to the serialized form of {@code src}.
   */
  public JsonElement serialize(Object src);

  /**
   * Invokes default serialization on the specified object passing the specific type information.
   * It should never be invoked on the element received as a parameter of the
   * {@link JsonSerializer#serialize(Object, Type, JsonSerializationContext)} method as
   * this will cause an infinite loop.
   *  This method is helpful when you want to use a specific serialization
   * for an object for which you have already written (or registered) a custom typeAdapter.
   *
   * @param src the object that needs to be converted to Json.
   * @param typeOfSrc the actual genericized type of src object.
   * @return a tree of {@link JsonElement}s corresponding to the serialized form of {@code src}.
   */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
