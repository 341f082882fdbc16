// Stand-in for the ProtocolLib API (not served here): only the members this project uses.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import org.bukkit.entity.Player;

public interface ProtocolManager {
    int getProtocolVersion(Player player);

    void addPacketListener(PacketAdapter listener);
}
