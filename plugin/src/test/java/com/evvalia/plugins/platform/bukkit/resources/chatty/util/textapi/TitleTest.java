package com.evvalia.plugins.platform.bukkit.resources.chatty.util.textapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.List;

import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class TitleTest {

    @Test
    void aTitleAndSubtitleReachThePlayerAsTitlePacketsAfterTheirTimes() {
        StandInCore.start();
        StandInCore.SERVER.handle("join Ivo");
        CraftPlayer ivo = (CraftPlayer) Bukkit.getPlayerExact("Ivo");

        new Title("§6Welcome", "§7to the arena", 10, 70, 20).send(ivo);

        List<?> sent = ivo.getHandle().playerConnection.sent;
        PacketPlayOutTitle times = (PacketPlayOutTitle) sent.get(sent.size() - 3);
        PacketPlayOutTitle title = (PacketPlayOutTitle) sent.get(sent.size() - 2);
        PacketPlayOutTitle subtitle = (PacketPlayOutTitle) sent.get(sent.size() - 1);
        assertEquals(PacketPlayOutTitle.EnumTitleAction.TIMES, times.action);
        assertEquals(List.of(10, 70, 20), List.of(times.fadeIn, times.stay, times.fadeOut));
        assertEquals(PacketPlayOutTitle.EnumTitleAction.TITLE, title.action);
        assertEquals("§6Welcome", title.component.getText());
        assertEquals(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, subtitle.action);
        assertEquals("§7to the arena", subtitle.component.getText());
    }
}
