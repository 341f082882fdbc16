package com.evvalia.plugins.platform.commons.resources;

import com.evvalia.plugins.platform.commons.resources.sreader.StreamReader;

import java.util.List;

/**
 * Lists the classes of a package in the jar of a plugin.
 */
public class ClassGetter {

    public static List<Class<?>> getClassesForPackage(Object plugin, String packageName) {
        return new StreamReader(packageName, plugin.getClass().getClassLoader()).getClasses(packageName);
    }
}
