package com.evvalia.plugins.platform.commons.resources.sreader;

import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class loader of one plugin: creates its bootstrap class and lists the classes of its packages,
 * reading them from the jar (or folder) the parent class loader serves.
 */
public class StreamReader extends ClassLoader {

    private final String basePackage;

    public StreamReader(String basePackage, ClassLoader parent) {
        super(parent);
        this.basePackage = basePackage;
    }

    /**
     * Creates the bootstrap named by className through this loader, handing it the platform loader.
     */
    public <T> LoaderBootstrap<T> createLoaderInstance(String className, Class<T> loaderType, T loader) {
        try {
            return createExternalLoaderInstance(loadClass(className), loaderType, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Bootstrap class " + className + " not found", e);
        }
    }

    /**
     * Creates the bootstrap named by className through the class loader of the platform loader type.
     */
    public static <T> LoaderBootstrap<T> createInternalLoaderInstance(String className, Class<T> loaderType, T loader) {
        try {
            return createExternalLoaderInstance(Class.forName(className, true, loaderType.getClassLoader()), loaderType, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Bootstrap class " + className + " not found", e);
        }
    }

    /**
     * Creates an already loaded bootstrap class through its constructor taking the loader type.
     */
    @SuppressWarnings("unchecked")
    public static <T> LoaderBootstrap<T> createExternalLoaderInstance(Class<?> mainClass, Class<T> loaderType, T loader) {
        try {
            return (LoaderBootstrap<T>) mainClass.asSubclass(LoaderBootstrap.class).getConstructor(loaderType).newInstance(loader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create bootstrap " + mainClass.getName(), e);
        }
    }

    /**
     * Lists the classes of a package and its sub-packages; a null package means the base package.
     */
    public List<Class<?>> getClasses(String packageName) {
        final String path = (packageName == null ? basePackage : packageName).replace('.', '/');
        final List<Class<?>> classes = new ArrayList<>();
        try {
            final Enumeration<URL> urls = getResources(path);
            while (urls.hasMoreElements()) {
                final URL url = urls.nextElement();
                final List<String> names = new ArrayList<>();
                if (url.getProtocol().equals("jar")) {
                    final JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
                            names.add(entries.nextElement().getName());
                    }
                } else {
                    listFiles(new File(url.toURI()), path, names);
                }
                for (String name : names)
                    if (name.startsWith(path + "/") && name.endsWith(".class") && !name.contains("$"))
                        classes.add(loadClass(name.substring(0, name.length() - 6).replace('/', '.')));
            }
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not list classes of " + path, e);
        }
        return classes;
    }

    private static void listFiles(File folder, String path, List<String> names) {
        final File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) listFiles(file, path + "/" + file.getName(), names);
            else names.add(path + "/" + file.getName());
        }
    }
}
