// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    protected final Plugin plugin;
    protected final ListenerPriority priority;
    protected final PacketType[] types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = types;
    }

    public void onPacketReceiving(PacketEvent event) {
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
