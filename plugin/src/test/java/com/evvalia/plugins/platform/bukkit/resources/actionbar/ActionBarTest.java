package com.evvalia.plugins.platform.bukkit.resources.actionbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.List;

import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class ActionBarTest {

    @Test
    void anActionBarReachesThePlayerAsAChatPacketInTheActionBarPosition() {
        StandInCore.start();
        StandInCore.SERVER.handle("join Hana");
        CraftPlayer hana = (CraftPlayer) Bukkit.getPlayerExact("Hana");

        ActionBar.sendActionBar(hana, "§aKill streak: \"5\"");

        List<?> sent = hana.getHandle().playerConnection.sent;
        PacketPlayOutChat chat = (PacketPlayOutChat) sent.get(sent.size() - 1);
        assertEquals("§aKill streak: \"5\"", chat.component.getText());
        assertEquals(2, chat.position);
    }
}
