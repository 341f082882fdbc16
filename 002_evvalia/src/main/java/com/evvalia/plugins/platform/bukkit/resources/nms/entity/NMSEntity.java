package com.evvalia.plugins.platform.bukkit.resources.nms.entity;

import io.netty.channel.ChannelPipeline;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Client-side (fake) entities sent as packets. One implementation per server version is set
 * through init; getInstance returns null until then.
 */
public abstract class NMSEntity {

    private static volatile NMSEntity instance;

    public static NMSEntity getInstance() {
        return instance;
    }

    /**
     * Sets the implementation in use and runs its initialize().
     */
    public static void init(NMSEntity nmsEntity) {
        if (nmsEntity == null) throw new IllegalArgumentException("NMSEntity implementation cannot be null");
        nmsEntity.initialize();
        instance = nmsEntity;
    }

    public abstract void initialize();

    public abstract boolean isInitialized();

    public abstract ChannelPipeline getPipeline(Player player);

    public abstract void sendPacket(Player player, Object packet);

    public abstract Object getPlayerConnection(Player player);

    public abstract float getEntityHeight(EntityType type);

    public abstract int getEntityTypeId(EntityType type);

    /**
     * Reserves an entity id no server entity will get.
     */
    public abstract int getFreeEntityId();

    public abstract void showFakeEntityArmorStand(Player player, Location location, int entityId, boolean invisible, boolean small, boolean clickable);

    public abstract void showFakeEntityItem(Player player, Location location, ItemStack item, int entityId);

    public abstract void teleportFakeEntity(Player player, Location location, int entityId);

    public abstract void hideFakeEntities(Player player, int... entityIds);

    public abstract void updateFakeEntityCustomName(Player player, String name, int entityId);

    public abstract void updateFakeEntityItem(Player player, ItemStack item, int entityId);

    public abstract void helmetFakeEntity(Player player, ItemStack helmet, int entityId);

    /**
     * Removes the fake armor stand from every online player.
     */
    public void destroyArmorStand(int entityId) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            hideFakeEntities(player, entityId);
        }
    }
}
