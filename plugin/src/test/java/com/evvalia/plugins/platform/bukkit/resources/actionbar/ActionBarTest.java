package com.evvalia.plugins.platform.bukkit.resources.actionbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.List;
import java.util.function.Supplier;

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

    @Test
    void anActionBarSentForADurationIsSentAgainUntilItEnds() throws InterruptedException {
        StandInCore.start();
        StandInCore.SERVER.handle("join Yara");
        CraftPlayer yara = (CraftPlayer) Bukkit.getPlayerExact("Yara");
        List<?> sent = yara.getHandle().playerConnection.sent;
        Supplier<Long> timers = () -> sent.stream()
                .filter(packet -> packet instanceof PacketPlayOutChat && "Timer".equals(((PacketPlayOutChat) packet).component.getText())).count();

        ActionBar.sendActionBar(EvvaLiaHolder.getInstance(), yara, "Timer", 60);

        StandInCore.tickUntil(() -> timers.get() == 2);
        StandInCore.tickUntil(() -> false);
        assertEquals(2, timers.get());
    }
}
