/*
 * Watches incoming entity-use packets at monitor priority and turns those aimed at cached,
 * spawned, clickable armor stands into click callbacks. Only the entity id and use action are
 * copied out of the packet; the rest of the handling is scheduled at the player through
 * BukkitTaskScheduler before the player's location or the stand is read.
 */
package com.evvalia.core.utils.bukkit.resources.nms.entity.interact;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.action.InteractType;
import com.evvalia.plugins.platform.bukkit.resources.nms.entity.types.ArmorStand;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class ArmorPacketListener extends PacketAdapter {

    public ArmorPacketListener() {
        super(EvvaLia.getInstance().getPlugin(), ListenerPriority.MONITOR, PacketType.Play.Client.USE_ENTITY);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {

        final Player player = event.getPlayer();

        // Packets without an integer field carry no entity id, so they are dropped before read(0)
        // could fail.
        if (event.getPacket().getIntegers().size() == 0)
            return;

        final int entityId = event.getPacket().getIntegers().read(0);
        // A missing use action is passed on as null, which handleArmor maps to INTERACT.
        final EnumWrappers.EntityUseAction entityUseAction = event.getPacket().getEntityUseActions().size() == 0
                ? null
                : event.getPacket().getEntityUseActions().read(0);

        // The lambda captures only the values read above, not the packet.
        BukkitTaskScheduler.runAtEntity(getPlugin(), player,
                () -> handleArmor(player, entityId, entityUseAction));
    }

    private void handleArmor(Player player, int entityId, EnumWrappers.EntityUseAction entityUseAction) {
        final Location location = player.getLocation();
        if (location == null) return;

        final ArmorStand cachedArmorStand = (ArmorStand) ArmorStand.armorStandCache.getIfPresent(entityId);

        if (cachedArmorStand != null && cachedArmorStand.isSpawned() && cachedArmorStand.isClickable()) {

            // Location.distanceSquared throws for locations in different worlds, so the world
            // check has to come first.
            if (!location.getWorld().equals(cachedArmorStand.getLocation().getWorld()))
                return;

            // 9 is 3 blocks squared: a player 2 blocks away gives 4 and passes, one 3.5 blocks
            // away gives 12.25 and is ignored. ATTACK becomes LEFT_CLICK and any other action
            // RIGHT_CLICK.
            if (location.distanceSquared(cachedArmorStand.getLocation()) <= 9)
                cachedArmorStand.onClick(player, entityUseAction == null
                        ? InteractType.INTERACT
                        : entityUseAction == EnumWrappers.EntityUseAction.ATTACK
                        ? InteractType.LEFT_CLICK
                        : InteractType.RIGHT_CLICK);
        }
    }

}
