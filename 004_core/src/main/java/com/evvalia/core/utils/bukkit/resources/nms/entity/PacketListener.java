package com.evvalia.core.utils.bukkit.resources.nms.entity;

import com.comphenix.protocol.ProtocolLibrary;
import com.evvalia.core.utils.bukkit.resources.nms.entity.interact.ArmorPacketListener;

import org.bukkit.Bukkit;

/**
 * Hooks the clicks on fake armor stands: registers ArmorPacketListener with ProtocolLib. Without
 * ProtocolLib enabled nothing is registered and fake armor stands are not clickable.
 */
public class PacketListener {

    public PacketListener() {
        if (!Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) return;
        ProtocolLibrary.getProtocolManager().addPacketListener(new ArmorPacketListener());
    }
}
