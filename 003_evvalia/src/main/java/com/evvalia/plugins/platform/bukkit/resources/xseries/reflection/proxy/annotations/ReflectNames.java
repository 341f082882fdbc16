/*
 * Internal, runtime-retained grouping for types and methods; reflection reads the entries through
 * the single value element, in the order they were declared.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.ApiStatus;

/**
 * Holds several {@link ReflectName} entries.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
public @interface ReflectNames {
    ReflectName[] value();
}
