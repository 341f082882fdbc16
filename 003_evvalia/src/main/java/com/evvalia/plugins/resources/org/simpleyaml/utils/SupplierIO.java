package com.evvalia.plugins.resources.org.simpleyaml.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Similar to a supplier, but {@link #get()} may throw {@link IOException}.
 */
@FunctionalInterface
public interface SupplierIO<T extends Closeable> {

    /**
     * Supplies a closeable resource.
     *
     * @return the supplied resource
     * @throws IOException if the resource cannot be supplied
     */
    T get() throws IOException;

    /**
     * These subinterfaces fix T, so a lambda returning an InputStream or a Reader fits without
     * type arguments.
     */
    interface InputStream extends SupplierIO<java.io.InputStream> {
    }

    interface Reader extends SupplierIO<java.io.Reader> {
    }

}
