// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static ProtocolManager protocolManager;

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    /** Lets a stand-in server install the manager the facade hands on to. */
    public static void setProtocolManager(ProtocolManager manager) {
        protocolManager = manager;
    }
}
