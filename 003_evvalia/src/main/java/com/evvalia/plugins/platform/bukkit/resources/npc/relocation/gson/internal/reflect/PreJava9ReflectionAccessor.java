/*
 * Makes any field, method or constructor reachable by calling setAccessible(true) on it directly.
 */
package com.evvalia.plugins.platform.bukkit.resources.npc.relocation.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
