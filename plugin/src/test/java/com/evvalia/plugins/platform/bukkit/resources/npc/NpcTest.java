package com.evvalia.plugins.platform.bukkit.resources.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.platform.bukkit.resources.npc.natives.LeafNPC;
import com.evvalia.plugins.platform.bukkit.resources.npc.natives.NpcInteractEvent;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.NameTagVisibility;
import org.junit.jupiter.api.Test;

import standin.bukkit.StandInScheduler;

class NpcTest {

    @Test
    void anNpcIsSpawnedThroughTheEnabledNpcPluginAClickReachesItsHandlerOnceAMoveKeepsItsPlaceAndItsNameTagIsHidden() throws InterruptedException {
        StandInCore.start();
        CraftServer server = StandInCore.SERVER;
        JavaPlugin citizens = new JavaPlugin() { };
        citizens.init(server, new PluginDescriptionFile("Citizens", "2.0", "net.citizensnpcs.Citizens"), null, null, null);
        citizens.setEnabled(true);
        ((SimplePluginManager) server.getPluginManager()).addPlugin(citizens);
        NpcAPI.setup();

        Location at = new Location(null, 10, 64, 10, 90, 0);
        LeafNPC guard = new LeafNPC(EvvaLiaHolder.getInstance(), "Guard", at);
        NpcInteractEvent[] clicked = new NpcInteractEvent[1];
        int[] clicks = new int[1];
        guard.setInteraction(event -> { clicked[0] = event; clicks[0]++; });
        guard.spawn();
        assertNull(guard.getEntityId());
        ((StandInScheduler) Bukkit.getScheduler()).tick();

        NPC spawned = CitizensAPI.getNPCRegistry().getById(Integer.parseInt(guard.getEntityId()));
        assertEquals("GuardNPC", spawned.getName());
        assertSame(at, spawned.getStoredLocation());
        assertTrue(guard.getNpc().isSpawned());

        server.handle("join Alice");
        Player alice = Bukkit.getPlayerExact("Alice");
        server.getPluginManager().callEvent(new NPCRightClickEvent(spawned, alice));
        assertSame(alice, clicked[0].getPlayer());
        assertTrue(clicked[0].isRightClick());
        assertEquals(1, clicks[0]);

        StandInCore.tickUntil(() -> alice.getScoreboard().getTeam("LEAFNPCS") != null && alice.getScoreboard().getTeam("LEAFNPCS").hasEntry("GuardNPC"));
        assertTrue(alice.getScoreboard().getTeam("LEAFNPCS").hasEntry("GuardNPC"));
        assertEquals(NameTagVisibility.NEVER, alice.getScoreboard().getTeam("LEAFNPCS").getNameTagVisibility());

        Location moved = new Location(null, 20, 64, 20, 0, 0);
        guard.spawn(moved);
        ((StandInScheduler) Bukkit.getScheduler()).tick();
        assertSame(moved, guard.getLocation());
        assertTrue(guard.isSpawned());
        assertSame(moved, CitizensAPI.getNPCRegistry().getById(Integer.parseInt(guard.getEntityId())).getStoredLocation());
    }
}
