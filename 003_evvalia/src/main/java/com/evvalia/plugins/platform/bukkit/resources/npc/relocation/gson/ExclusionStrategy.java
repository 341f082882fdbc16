package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

/**
 * Defines the expected methods for deciding on a field or class. One of the
 * methods on this interface should return {@code true} for a field or class to
 * be excluded.
 *
 * @see GsonBuilder#setExclusionStrategies(ExclusionStrategy...)
 *
 */
public interface ExclusionStrategy {

  /**
   * @param f the field object that is under test
   * @return true if the field should be ignored; otherwise false
   */
  public boolean shouldSkipField(FieldAttributes f);

  /**
   * @param clazz the class object that is under test
   * @return true if the class should be ignored; otherwise false
   */
  public boolean shouldSkipClass(Class<?> clazz);
}
