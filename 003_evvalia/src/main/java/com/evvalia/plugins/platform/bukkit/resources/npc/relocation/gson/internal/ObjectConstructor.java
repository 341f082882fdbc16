package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.internal;

/**
 * Constructs instances of a type. See also {@link InstanceCreator}.
 * 
 */
public interface ObjectConstructor<T> {
  /**
   * Constructs a new instance. May return null if the implementation only
   * invokes an {@link InstanceCreator}, and that {@link InstanceCreator} returns
   * null.
   */
  public T construct();
}
