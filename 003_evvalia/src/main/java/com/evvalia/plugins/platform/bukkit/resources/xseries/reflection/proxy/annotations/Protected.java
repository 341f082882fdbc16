/*
 * Runtime-retained marker with no elements, placeable only on methods, so only its presence is
 * read at runtime.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Protected {
}
