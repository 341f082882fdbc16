/*
 * Picks one packet helper for the running server version once, when the class loads, and hands it
 * out through getInstance. Callers use the three abstract sends, which the 1.9-and-newer subclass
 * or the 1.8 subclass fills in. ChestStatus carries the block-action parameter for the chest lid.
 */
package com.evvalia.plugins.platform.bukkit.resources.packet;

import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.packet.modern.ModernPacketUtils;
import com.evvalia.plugins.platform.bukkit.resources.packet.v1_8_R3.LegacyPacketUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public abstract class PacketUtils {

    private static PacketUtils instance;

    static {
        // Both branches assign, so instance is set before getInstance can run.
        if (BukkitVersion.v1_9.isNewerOrEqual()) {
            instance = new ModernPacketUtils();
        } else {
            instance = new LegacyPacketUtils();
        }
    }

    public static PacketUtils getInstance() {
        return instance;
    }

    public abstract void sendParticleEffect(Player player, Location location, String particleName, int amount);

    public abstract void sendChestStatusPacket(Player viewer, ChestStatus status, Block chest);

    public abstract void sendDust(Player player, Location location, int rgb, float size);

    public enum ChestStatus {
        /**
         * OPEN sends 1 and CLOSED sends 0 as the block-action parameter.
         */
        OPEN(1), CLOSED(0);

        private final int valueToSet;

        ChestStatus(int valueToSet) {
            this.valueToSet = valueToSet;
        }

        public int getValueToSet() {
            return valueToSet;
        }
    }
}
