package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method made accessible once. Looked up by name and exact parameter types on the class and its
 * superclasses; a missing method throws IllegalStateException at construction.
 */
public class ReflectMethod {
    private final Method method;

    public ReflectMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        this.method = find(clazz, name, parameterTypes);
        this.method.setAccessible(true);
    }

    /**
     * Pass null as instance for a static method. Failures, including exceptions thrown by the
     * method itself, come back as IllegalStateException.
     */
    public Object invoke(Object instance, Object... args) {
        try {
            return method.invoke(instance, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not call method " + method.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Method " + method.getName() + " failed", e.getCause());
        }
    }

    private static Method find(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // keep looking in the superclass
            }
        }
        throw new IllegalStateException("Method " + name + " not found in " + clazz.getName());
    }
}
