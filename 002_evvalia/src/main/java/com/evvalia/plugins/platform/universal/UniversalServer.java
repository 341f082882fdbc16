/*
 * Static holder for the active IUniversalServer. get() returns null until setServer stores one,
 * and each later call replaces it.
 */
package com.evvalia.plugins.platform.universal;

public class UniversalServer {

    private static IUniversalServer platform;

    public static void setServer(IUniversalServer server) {
        platform = server;
    }

    public static IUniversalServer get() {
        return platform;
    }


}
