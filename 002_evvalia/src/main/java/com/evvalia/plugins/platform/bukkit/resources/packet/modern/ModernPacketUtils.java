/*
 * Sends particles, chest lid animations and coloured dust to one player on servers from 1.9 up.
 * Particles and dust go through the Bukkit spawnParticle API. The chest packet is built by
 * reflection because server class names and packages change between versions: version checks pick
 * the class names, and the finished packet goes out through NMSEntity. Failures while building or
 * sending are printed and swallowed, so callers never see an exception.
 */
package com.evvalia.plugins.platform.bukkit.resources.packet.modern;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.NMSEntity;
import com.evvalia.plugins.platform.bukkit.resources.packet.PacketUtils;
import com.evvalia.plugins.platform.bukkit.resources.xseries.particles.XParticle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class ModernPacketUtils extends PacketUtils {

    // NMS version taken from the CraftBukkit package name (v1_21_R1, etc)
    private static final String CRAFTBUKKIT_PKG = Bukkit.getServer().getClass().getPackage().getName();
    /**
     * Splits on literal dots; NMS_VERSION is the second-to-last segment, and it is only used to
     * build class names for servers before 1.17.
     */
    private static final String[] PKG_PARTS = CRAFTBUKKIT_PKG.split("\\.");
    protected static final String NMS_VERSION = PKG_PARTS[PKG_PARTS.length - 2];

    @Override
    public void sendParticleEffect(Player player, Location location, String particleName, int amount) {
        // An unknown name gives an empty Optional, which is turned into null here.
        XParticle particle = XParticle.of(particleName).orElse(null);

        // Unknown or unsupported particles are dropped silently rather than throwing.
        if (particle == null || !particle.isSupported()) {
            return;
        }

        player.spawnParticle(particle.get(), location, amount);
    }

    @Override
    public void sendChestStatusPacket(Player viewer, ChestStatus status, Block chest) {
        try {
            // BlockPos / BlockPosition
            Class<?> posClass;

            // From 1.17 the server classes live in fixed packages with no version segment, so the
            // version name is only inserted for older servers.
            if (BukkitVersion.v1_17.isNewerOrEqual()) {
                posClass = Class.forName("net.minecraft.core.BlockPos");
            } else {
                posClass = Class.forName("net.minecraft.server." + NMS_VERSION + ".BlockPosition");
            }

            Constructor<?> posCtor = posClass.getConstructor(int.class, int.class, int.class);
            // Coordinates come straight from the block; for example, a chest at 10, 64, -3 gives a
            // position of (10, 64, -3).
            Object nmsPos = posCtor.newInstance(chest.getX(), chest.getY(), chest.getZ());

            // Block (todas as versões usam Block)
            Constructor<?> packetCtor;
            Object nmsBlockParam;

            // Every version's constructor takes the Block itself; from 1.19 the packet class is
            // ClientboundBlockEventPacket.
            if (BukkitVersion.v1_19.isNewerOrEqual()) {
                // 1.19+: ClientboundBlockEventPacket (BlockPos, Block, int, int)
                Class<?> packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundBlockEventPacket");
                // CHEST is a static field, hence the get(null) below.
                Class<?> blocks = Class.forName("net.minecraft.world.level.block.Blocks");
                Field chestField = blocks.getField("CHEST"); // 1.19 já é net.minecraft.world.level.block.Blocks
                Object nmsBlock = chestField.get(null);
                packetCtor = packetClass.getConstructor(posClass, Class.forName("net.minecraft.world.level.block.Block"), int.class, int.class);
                nmsBlockParam = nmsBlock;
            } else {
                // antes de 1.19: PacketPlayOutBlockAction (BlockPosition/BlockPos, Block, int, int)
                String legacyPath = BukkitVersion.v1_17.isNewerOrEqual()
                        ? "net.minecraft.network.protocol.game.PacketPlayOutBlockAction"
                        : "net.minecraft.server." + NMS_VERSION + ".PacketPlayOutBlockAction";
                Class<?> packetClass = Class.forName(legacyPath);

                Class<?> blocks = Class.forName(BukkitVersion.v1_17.isNewerOrEqual()
                        ? "net.minecraft.world.level.block.Blocks"
                        : "net.minecraft.server." + NMS_VERSION + ".Blocks");
                Field chestField = blocks.getField("CHEST");
                Object blockObj = chestField.get(null);

                // O parâmetro do pacote é o próprio bloco
                Class<?> blockClass = Class.forName(BukkitVersion.v1_17.isNewerOrEqual()
                        ? "net.minecraft.world.level.block.Block"
                        : "net.minecraft.server." + NMS_VERSION + ".Block");
                nmsBlockParam = blockObj;

                packetCtor = packetClass.getConstructor(posClass, blockClass, int.class, int.class);
            }

            // Action 1 is the chest lid action; param is the same 1 or 0 that ChestStatus stores,
            // derived here from the status.
            int action = 1;
            int param = (status == ChestStatus.OPEN) ? 1 : 0;

            // Classes and constructors are looked up again on every call; any missing class, field
            // or constructor lands in the catch below and nothing is sent.
            Object packet = packetCtor.newInstance(nmsPos, nmsBlockParam, action, param);

            NMSEntity.getInstance().sendPacket(viewer, packet);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendDust(Player p, Location loc, int rgb, float size) {
        // A null player, a null location or an offline player ends the call with nothing sent.
        if (p == null || loc == null || !p.isOnline()) return;

        // Off the main thread, the same call is handed to the scheduler for this player and this
        // one returns; the rerun passes through the checks above again.
        if (!Bukkit.isPrimaryThread()) {
            BukkitTaskScheduler.runAtEntity(EvvaLiaHolder.getInstance(), p, () -> sendDust(p, loc, rgb, size));
            return;
        }

        // Unpacks 0xRRGGBB; for example, 0xFF8000 gives r 255, g 128, b 0, and any bits above 24
        // are dropped by the masks.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        // Keeps the size within 0.01 to 4.0; for example, 6.5 becomes 4.0 and 0 becomes 0.01.
        float clampedSize = Math.max(0.01F, Math.min(4.0F, size));
        try {
            // API moderna (DustOptions) a partir de 1.13, com fallback para 1.9–1.12 (cor nos offsets)
            if (BukkitVersion.v1_13.isNewerOrEqual()) {
                // From 1.13 the colour and size travel in DustOptions, with one particle and zero
                // offsets and speed.
                Particle.DustOptions dustOptions = new Particle.DustOptions(Color.fromRGB(r, g, b), clampedSize);
                // count=1, offsets=0
                p.spawnParticle(Particle.REDSTONE, loc, 1, 0, 0, 0, 0, dustOptions);
            } else if (BukkitVersion.v1_9.isNewerOrEqual() && !BukkitVersion.v1_13.isNewerOrEqual()) {
                // Before 1.13 the colour is sent in the offset fields, scaled to 0..1 with count
                // 0; for example, 128 gives about 0.502.
                float red = r / 255.0f;
                float green = g / 255.0f;
                float blue = b / 255.0f;
                // Red is lifted to 0.0001 so it never reaches exactly zero, matching the 1.8 path.
                if (red <= 0.0f) red = 0.0001f;
                // The extra value is the clamped size, but never below 1; for example, 0.5 becomes
                // 1.0.
                float legacyExtra = Math.max(1.0f, clampedSize);
                p.spawnParticle(Particle.REDSTONE, loc, 0, red, green, blue, legacyExtra);
            }
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions from the spawn calls are
            // printed and swallowed.
            t.printStackTrace();
        }
    }
}
