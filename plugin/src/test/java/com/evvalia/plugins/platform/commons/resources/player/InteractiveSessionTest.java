package com.evvalia.plugins.platform.commons.resources.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.StandInCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.Test;

class InteractiveSessionTest {

    @Test
    void aPromptAnsweredInChatTakesTheAnswerAndACancelWordCancelsIt() throws InterruptedException {
        StandInCore.start();
        StandInCore.SERVER.handle("join Zed");
        Player zed = Bukkit.getPlayerExact("Zed");
        String[] answer = new String[1];
        boolean[] cancelled = new boolean[1];

        InteractiveSession.prompt(zed, input -> answer[0] = input, () -> cancelled[0] = true, "Type your clan name:");
        AsyncPlayerChatEvent reply = new AsyncPlayerChatEvent(zed, "Wolves");
        Bukkit.getPluginManager().callEvent(reply);
        StandInCore.tickUntil(() -> answer[0] != null);
        assertEquals("Wolves", answer[0]);
        assertTrue(reply.isCancelled());

        answer[0] = null;
        InteractiveSession.prompt(zed, input -> answer[0] = input, () -> cancelled[0] = true, "Type your clan name:");
        AsyncPlayerChatEvent cancel = new AsyncPlayerChatEvent(zed, "Cancelar");
        Bukkit.getPluginManager().callEvent(cancel);
        StandInCore.tickUntil(() -> cancelled[0]);
        assertTrue(cancelled[0]);
        assertNull(answer[0]);
        assertTrue(cancel.isCancelled());
    }
}
