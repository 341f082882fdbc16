/*
 * Exposes the non-null set of names under which a reflective handle may resolve.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.jvm;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface NamedReflectiveHandle {
    @NotNull Set<String> getPossibleNames();
}
