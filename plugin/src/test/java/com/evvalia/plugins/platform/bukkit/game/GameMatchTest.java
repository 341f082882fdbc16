package com.evvalia.plugins.platform.bukkit.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.platform.bukkit.game.player.GamePlayer;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class GameMatchTest {

    @Test
    void aMatchsAlivePlayersLeaveOutADeadOne() {
        StandInCore.start();
        StandInCore.SERVER.handle("join Runner");
        StandInCore.SERVER.handle("join Fallen");
        GameMatch match = new GameMatch() { };
        GamePlayer runner = () -> true;
        match.getPlayers().put(Bukkit.getPlayerExact("Runner"), runner);
        match.getPlayers().put(Bukkit.getPlayerExact("Fallen"), () -> false);

        assertEquals(List.of(runner), match.getAlivePlayers());
    }
}
