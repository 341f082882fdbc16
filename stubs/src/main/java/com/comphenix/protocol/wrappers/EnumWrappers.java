// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum EntityUseAction {
        INTERACT, ATTACK
    }
}
