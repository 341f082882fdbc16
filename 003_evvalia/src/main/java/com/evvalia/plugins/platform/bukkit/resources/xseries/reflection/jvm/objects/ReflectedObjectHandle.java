/*
 * Adapts a deferred operation that yields a ReflectedObject into a reflective handle. Each reflect
 * call runs the operation again and passes on its checked exception. copy wraps the same operation
 * in a new handle, and jvm returns this handle itself.
 */
package com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.jvm.objects;

import com.evvalia.plugins.platform.bukkit.resources.xseries.reflection.ReflectiveHandle;

import org.jetbrains.annotations.NotNull;

public final class ReflectedObjectHandle implements ReflectiveHandle<ReflectedObject> {
    private final ReflectiveOperation jvmGetter;

    public ReflectedObjectHandle(ReflectiveOperation jvmGetter) {
        this.jvmGetter = jvmGetter;
    }

    @Override
    public ReflectiveHandle<ReflectedObject> copy() {
        return new ReflectedObjectHandle(jvmGetter);
    }

    @Override
    public @NotNull ReflectedObject reflect() throws ReflectiveOperationException {
        return jvmGetter.get();
    }

    @Override
    public @NotNull ReflectiveHandle<ReflectedObject> jvm() {
        return this;
    }

    @FunctionalInterface
    public interface ReflectiveOperation {
        ReflectedObject get() throws ReflectiveOperationException;
    }
}
