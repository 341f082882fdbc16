package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import java.lang.reflect.Type;

/**
 * Creates an instance of a specific type.
 */
public interface InstanceCreator<T> {

  /**
   * Creates and returns an instance of type {@code T}.
   *
   * @param type the specific type of instance to return. The actual type
   *     parameter has the same generic type as the argument.  For example, if
   *     the instance creator is invoked using {@code Gson.fromJson(json,
   *     Foo.class)}, the actual type parameter will be {@code Foo} and if the
   *     instance creator is invoked using {@code Gson.fromJson(json, fooType)},
   *     the actual type parameter will be the TypeToken<Foo>.getType().  For
   *     most cases, you should be able to ignore this parameter.
   * @return a default instance of type {@code T}
   */
  public T createInstance(Type type);
}
