// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    MONITOR
}
