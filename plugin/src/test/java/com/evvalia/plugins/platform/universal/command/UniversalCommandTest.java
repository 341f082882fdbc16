package com.evvalia.plugins.platform.universal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UniversalCommandTest {

    static final List<String> greeted = new ArrayList<>();

    /** A product's universal command: /hello <name>. */
    public static class HelloCommand extends UniversalCommand {
        public HelloCommand() {
            super("hello");
        }

        public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
            greeted.add(sender.getName() + (sender.isPlayer() ? " (player) " : " ") + args[0]);
            return true;
        }
    }

    @Test
    void aUniversalCommandRunsOnTheBukkitHostForAPlayerAndTheConsole() throws Exception {
        StandInCore core = StandInCore.start();
        core.getBukkitPluginLoader().registerCommand(HelloCommand.class);
        StandInCore.SERVER.handle("join carol");
        StandInCore.tickUntil(() -> com.evvalia.core.platform.bukkit.EvvaLiaHolder.getCacheManager().getCache(StandInCore.SERVER.getPlayer("carol")) != null);

        StandInCore.SERVER.handle("as carol /hello dave");
        StandInCore.SERVER.handle("hello erin");

        assertEquals(List.of("carol (player) dave", "CONSOLE erin"), greeted);
    }
}
