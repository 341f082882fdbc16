package com.evvalia.plugins.platform.bukkit.resources.title;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class TablistAPITest {

    @Test
    void aTabListHeaderAndFooterReachThePlayer() {
        StandInCore.start();
        StandInCore.SERVER.handle("join Jon");
        Player jon = Bukkit.getPlayerExact("Jon");

        TablistAPI.sendTab(jon, "§bEvvaLia Network", "§7play.example.net");

        assertEquals("§bEvvaLia Network", jon.getPlayerListHeader());
        assertEquals("§7play.example.net", jon.getPlayerListFooter());
    }
}
