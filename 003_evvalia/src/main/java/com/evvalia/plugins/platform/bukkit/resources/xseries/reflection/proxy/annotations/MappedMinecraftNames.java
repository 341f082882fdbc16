/*
 * Runtime-retained on types and methods, so reflection can read the grouped entries through the
 * single value element, in declaration order.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Holds several {@link MappedMinecraftName} entries.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MappedMinecraftNames {
    MappedMinecraftName[] value();
}
