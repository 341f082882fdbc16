package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import java.lang.reflect.Field;

/**
 * A field made accessible once. Looked up by name on the class and its superclasses; a missing
 * field throws IllegalStateException at construction.
 */
public class ReflectField<T> {
    private final Field field;

    public ReflectField(Class<?> clazz, String name) {
        this(find(clazz, name));
    }

    public ReflectField(Field field) {
        field.setAccessible(true);
        this.field = field;
    }

    /**
     * Pass null as instance for a static field.
     */
    @SuppressWarnings("unchecked")
    public T getValue(Object instance) {
        try {
            return (T) field.get(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not read field " + field.getName(), e);
        }
    }

    private static Field find(Class<?> clazz, String name) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // keep looking in the superclass
            }
        }
        throw new IllegalStateException("Field " + name + " not found in " + clazz.getName());
    }
}
