package com.evvalia.core.platform.bukkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class ProxyMessageListenerTest {

    /** A sound a proxy asks for comes through any player and plays for the player it names, at 1 where unset. */
    @Test
    void aSoundAskedByTheProxyIsPlayedForThatPlayer() {
        StandInCore.start();
        StandInCore.SERVER.handle("join paula");
        StandInCore.SERVER.handle("join quinn");
        String paula = "{\"player\":\"paula\",\"player_uuid\":\"" + Bukkit.getPlayerExact("paula").getUniqueId() + "\",\"sound\":\"ENTITY_PLAYER_LEVELUP\"";

        StandInCore.SERVER.handle("proxy quinn evvalia:bungee playSound " + paula + ",\"volume\":0.5,\"pitch\":2.0}");
        StandInCore.SERVER.handle("proxy quinn evvalia:bungee playSound " + paula + "}");

        assertEquals(List.of("LEVEL_UP 0.5 2.0", "LEVEL_UP 1.0 1.0"), ((CraftPlayer) Bukkit.getPlayerExact("paula")).played);
        assertEquals(List.of(), ((CraftPlayer) Bukkit.getPlayerExact("quinn")).played);
    }
}
