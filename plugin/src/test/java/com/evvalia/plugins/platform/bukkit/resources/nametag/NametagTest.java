package com.evvalia.plugins.platform.bukkit.resources.nametag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.List;

import net.minecraft.server.v1_8_R3.PacketPlayOutScoreboardTeam;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import standin.bukkit.StandInScheduler;

class NametagTest {

    @Test
    void aPrefixAndSuffixSetForOnePlayerReachAnotherAsATeamUpdate() {
        StandInCore.start();
        CraftServer server = StandInCore.SERVER;
        NametagManager nametags = EvvaLiaHolder.getNametagManager();
        server.handle("join Alice");
        server.handle("join Bob");
        for (int tick = 0; tick < 3; tick++) ((StandInScheduler) Bukkit.getScheduler()).tick();
        CraftPlayer alice = (CraftPlayer) Bukkit.getPlayerExact("Alice");
        CraftPlayer bob = (CraftPlayer) Bukkit.getPlayerExact("Bob");

        nametags.setPrefix(alice, "&c[VIP] ");
        nametags.setSuffix(alice, " &7*");

        List<?> sent = bob.getHandle().playerConnection.sent;
        PacketPlayOutScoreboardTeam team = (PacketPlayOutScoreboardTeam) sent.get(sent.size() - 1);
        assertEquals(nametags.getSnapshot(alice).getTeamName(), team.a);
        assertEquals(2, team.h);
        assertEquals("§c[VIP] ", team.c);
        assertEquals(" §7*", team.d);
        assertEquals(List.of("Alice"), List.copyOf(team.g));
    }
}
