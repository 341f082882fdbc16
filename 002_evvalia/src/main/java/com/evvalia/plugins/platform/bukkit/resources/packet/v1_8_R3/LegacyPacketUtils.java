/*
 * Implements the packet helper for 1.8 R3 servers by building that version's server packets
 * directly and writing them to the player's connection, so every method casts the player to
 * CraftPlayer. Particle names are first translated to the 1.8 particle enum by mapToEnumParticle.
 * Chest lid and dust packets are built from the block position and the packed colour.
 */
package com.evvalia.plugins.platform.bukkit.resources.packet.v1_8_R3;

import com.evvalia.plugins.platform.bukkit.resources.packet.PacketUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class LegacyPacketUtils extends PacketUtils {

    /**
     * The cast means a Player not backed by CraftPlayer fails with ClassCastException.
     */
    public void sendPacket(Player player, net.minecraft.server.v1_8_R3.Packet<?> packet1) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet1);
    }

    @Override
    public void sendParticleEffect(Player player, Location location, String particleId, int amount) {
        // A name with no match returns null and nothing is sent; otherwise the packet carries the
        // coordinates narrowed to float, zero offsets, zero speed and amount as the count, with
        // the boolean flag set to true.
        net.minecraft.server.v1_8_R3.EnumParticle particle = mapToEnumParticle(particleId);

        if (particle == null) {
            return;
        }

        // Envia partículas via pacote NMS (1.8)
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(
                new net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles(
                        particle,
                        true,
                        (float) location.getX(),
                        (float) location.getY(),
                        (float) location.getZ(),
                        0.0F, 0.0F, 0.0F,
                        0.0F,
                        amount,
                        new int[0]
                )
        );
    }

    /**
     * Upper-cases the name, so "flame" and "Flame" both reach the FLAME case; a null name throws
     * NullPointerException at toUpperCase.
     */
    public net.minecraft.server.v1_8_R3.EnumParticle mapToEnumParticle(String xparticle) {
        // Mapear nomes antigos do XParticle para nomes válidos do EnumParticle
        switch (xparticle.toUpperCase()) {
            case "FLAME":
                return net.minecraft.server.v1_8_R3.EnumParticle.FLAME;
            // Several names share one 1.8 particle; for example, SMOKE and WHITE_SMOKE both give
            // SMOKE_NORMAL.
            case "SMOKE":
                return net.minecraft.server.v1_8_R3.EnumParticle.SMOKE_NORMAL;
            case "WHITE_SMOKE":
                return net.minecraft.server.v1_8_R3.EnumParticle.SMOKE_NORMAL;
            case "LARGE_SMOKE":
                return net.minecraft.server.v1_8_R3.EnumParticle.SMOKE_LARGE;
            case "HEART":
                return net.minecraft.server.v1_8_R3.EnumParticle.HEART;
            case "CLOUD":
                return net.minecraft.server.v1_8_R3.EnumParticle.CLOUD;
            // EXPLOSION and EXPLOSION_LARGE fall through to the same result, as do the two
            // huge-explosion names below.
            case "EXPLOSION":
            case "EXPLOSION_LARGE":
                return net.minecraft.server.v1_8_R3.EnumParticle.EXPLOSION_LARGE;
            case "EXPLOSION_EMITTER":
            case "EXPLOSION_HUGE":
                return net.minecraft.server.v1_8_R3.EnumParticle.EXPLOSION_HUGE;
            case "WITCH":
                return net.minecraft.server.v1_8_R3.EnumParticle.SPELL_WITCH;
            default:
                // Tentar mapear pelo nome original
                for (net.minecraft.server.v1_8_R3.EnumParticle particle : net.minecraft.server.v1_8_R3.EnumParticle.values()) {
                    if (particle.name().equalsIgnoreCase(xparticle)) {
                        return particle;
                    }
                }

                // Se não encontrar, retorna null
                return null;
        }
    }

    @Override
    public void sendChestStatusPacket(Player viewer, ChestStatus status, Block chest) {
        Location chestLocation = chest.getLocation();
        // Uses the block coordinates of the chest's location.
        net.minecraft.server.v1_8_R3.BlockPosition pos = new net.minecraft.server.v1_8_R3.BlockPosition(chestLocation.getBlockX(), chestLocation.getBlockY(), chestLocation.getBlockZ());

        // Action 1 with the status value as its parameter, so OPEN sends 1 and CLOSED sends 0.
        net.minecraft.server.v1_8_R3.PacketPlayOutBlockAction packet = new net.minecraft.server.v1_8_R3.PacketPlayOutBlockAction(
                pos,
                net.minecraft.server.v1_8_R3.Blocks.CHEST,
                1,
                status.getValueToSet()
        );

        ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendDust(Player p, Location loc, int rgb, float size) {
        // Same 0xRRGGBB unpacking as the modern path; for example, 0x00FF00 gives 0, 255, 0.
        int r255 = (rgb >> 16) & 0xFF;
        int g255 = (rgb >> 8) & 0xFF;
        int b255 = rgb & 0xFF;
        // 1.8: count=0 e (r,g,b) são cor em [0..1]; vermelho nunca fica em 0
        float r = Math.max(1, r255) / 255.0f;
        // With red floored at 1, 0x00FF00 becomes offsets of about 0.0039, 1.0 and 0.0.
        float g = g255 / 255.0f;
        float b = b255 / 255.0f;
        // Count 0 puts the colour in the three offset fields, with the speed fixed at 1.0.
        net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles packet = new net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles(
                net.minecraft.server.v1_8_R3.EnumParticle.REDSTONE,
                true,
                (float) loc.getX(),
                (float) loc.getY(),
                (float) loc.getZ(),
                r,
                g,
                b,
                1.0F,
                0,
                new int[0]
        );
        // Goes through sendPacket, so the same CraftPlayer cast applies.
        sendPacket(p, packet);
    }
}
