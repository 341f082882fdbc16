package com.evvalia.plugins.platform.universal.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvalia.core.platform.bukkit.StandInCore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UniversalPlayerChatEventTest {

    @Test
    void aUniversalListenerChangesOneChatMessageAndCancelsAnother() {
        StandInCore.start();
        StandInCore.SERVER.handle("join Uma");
        UniversalEventManager.register(event -> {
            if (!(event instanceof UniversalPlayerChatEvent) || !((UniversalPlayerChatEvent) event).getPlayer().getName().equals("Uma")) return;
            UniversalPlayerChatEvent chat = (UniversalPlayerChatEvent) event;
            if (chat.getMessage().contains("badword")) chat.setCancelled(true);
            else chat.setMessage(chat.getMessage() + "!");
        });
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            StandInCore.SERVER.handle("chat Uma hello there");
            StandInCore.SERVER.handle("chat Uma a badword");
        } finally {
            System.setOut(console);
        }
        assertEquals(List.of("<Uma> hello there!"), shown.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith("<Uma>")).collect(Collectors.toList()));
    }
}
