/*
 * Extends the named-handle contract with fluent methods that add candidate names, each constrained
 * to a Java identifier, either plainly or tied to a source mapping.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.jvm;

import com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.minecraft.MinecraftMapping;

import org.intellij.lang.annotations.Pattern;

public interface NameableReflectiveHandle extends NamedReflectiveHandle {
    NameableReflectiveHandle map(MinecraftMapping from, @Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*") String toObf);

    NameableReflectiveHandle named(@Pattern("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*") String... names);
}
