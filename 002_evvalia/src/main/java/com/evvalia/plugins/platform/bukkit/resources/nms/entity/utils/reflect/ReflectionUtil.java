package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import org.bukkit.Bukkit;

/**
 * Loads server classes by their short names. A class that is absent throws IllegalStateException.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Classes of versions before 1.17, under net.minecraft.server.(revision).
     */
    public static Class<?> getNMSClass(String name) {
        return load("net.minecraft.server." + revision() + "." + name);
    }

    /**
     * Classes of 1.17 and later, named from net.minecraft on: getNMClass("network.protocol.Packet").
     */
    public static Class<?> getNMClass(String name) {
        return load("net.minecraft." + name);
    }

    /**
     * CraftBukkit classes, relative to the package of the running server class, so servers with
     * and without a revision in that package both work.
     */
    public static Class<?> getObcClass(String name) {
        return load(Bukkit.getServer().getClass().getPackage().getName() + "." + name);
    }

    /**
     * The last segment of the CraftBukkit package: v1_8_R3.
     */
    private static String revision() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class not found: " + className, e);
        }
    }
}
