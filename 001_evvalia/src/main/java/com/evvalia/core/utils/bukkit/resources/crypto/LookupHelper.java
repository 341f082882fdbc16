package com.evvalia.core.utils.bukkit.resources.crypto;

/**
 * Finds a class by its name for the sidebar's method look-up.
 */
public final class LookupHelper {

    private LookupHelper() {
    }

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
