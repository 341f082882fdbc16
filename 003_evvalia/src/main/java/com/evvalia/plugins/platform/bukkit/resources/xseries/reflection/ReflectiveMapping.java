/*
 * Declares an experimental contract for a mapping with a category and name that turns a named
 * handle and a package name into a string.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection;

import com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.jvm.NamedReflectiveHandle;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface ReflectiveMapping {
    boolean shouldBeChecked();
    String category();
    String name();

    String process(NamedReflectiveHandle handle, String packageName);
}
