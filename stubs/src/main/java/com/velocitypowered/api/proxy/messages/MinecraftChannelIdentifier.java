// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier {
    private final String namespace;
    private final String name;

    private MinecraftChannelIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public static MinecraftChannelIdentifier create(String namespace, String name) {
        if (namespace == null || namespace.isEmpty() || name == null || name.isEmpty())
            throw new IllegalArgumentException("namespace and name must not be empty");
        return new MinecraftChannelIdentifier(namespace, name);
    }

    @Override
    public String toString() {
        return namespace + ":" + name;
    }
}
