// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

public interface RegisteredServer {
    boolean sendPluginMessage(MinecraftChannelIdentifier identifier, byte[] data);
}
