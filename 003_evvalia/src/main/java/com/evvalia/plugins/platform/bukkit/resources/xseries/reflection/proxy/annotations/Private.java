/*
 * Runtime-retained marker with no elements, placeable on methods and fields, so only its presence
 * is read at runtime.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Private {}
