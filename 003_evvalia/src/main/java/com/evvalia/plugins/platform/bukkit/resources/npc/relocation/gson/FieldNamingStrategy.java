package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson;

import java.lang.reflect.Field;

/**
 * A strategy definition for converting field names into a JSON field name.
 *
 * @see GsonBuilder#setFieldNamingStrategy
 *
 */
public interface FieldNamingStrategy {

  /**
   * Translates the field name into its JSON field name representation.
   *
   * @param f the created field object
   * @return the translated field name.
   */
  public String translateName(Field f);
}
