/*
 * Runtime-retained marker for types and methods. Because it is @Inherited, a use on a class is
 * also reported for its subclasses, but not for overriding methods.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Ignore {}
