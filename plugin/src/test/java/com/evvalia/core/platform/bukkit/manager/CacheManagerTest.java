package com.evvalia.core.platform.bukkit.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.core.platform.bukkit.api.events.CacheLoadEvent;
import com.evvalia.core.platform.bukkit.api.events.CacheUnLoadEvent;
import com.evvalia.plugins.platform.universal.events.UniversalEventManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class CacheManagerTest {

    static final List<String> events = new CopyOnWriteArrayList<>();

    public static class CacheListener implements Listener {
        @EventHandler
        public void onLoad(CacheLoadEvent event) {
            events.add("load " + event.getCacheUser().getName());
        }

        @EventHandler
        public void onUnload(CacheUnLoadEvent event) {
            events.add("unload " + event.getCacheUser().getName());
        }
    }

    @Test
    void aPlayerIsCachedOnJoinAndDroppedOnQuitWithTheirEvents() throws Exception {
        StandInCore core = StandInCore.start();
        StandInCore.SERVER.getPluginManager().registerEvents(new CacheListener(), core);
        UniversalEventManager.register(event -> events.add(event.getClass().getSimpleName()));

        StandInCore.SERVER.handle("join bob");
        Player bob = StandInCore.SERVER.getPlayer("bob");
        StandInCore.tickUntil(() -> events.contains("load bob"));
        assertNotNull(EvvaLiaHolder.getCacheManager().getCache(bob));
        assertEquals("bob", EvvaLiaHolder.getCacheManager().getCache(bob).getUser().username);

        StandInCore.SERVER.handle("quit bob");
        assertNull(EvvaLiaHolder.getCacheManager().getCache(bob.getUniqueId()));
        assertEquals(List.of("UniversalPlayerJoinEvent", "load bob", "UniversalPlayerQuitEvent", "unload bob"),
                events.stream().filter(e -> e.contains("bob") || e.startsWith("Universal")).toList());
    }
}
