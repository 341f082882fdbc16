package com.evvalia.plugins.platform.commons.resources.textinteract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.StandInCore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_8_R3.IChatBaseComponent.ChatSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class TextInteractTest {

    @Test
    void aTextWithAClickAndAHoverReachesThePlayerAsAChatPacket() throws InterruptedException {
        EvvaLiaHolder.createAudience(StandInCore.start());
        StandInCore.SERVER.handle("join Kai");
        CraftPlayer kai = (CraftPlayer) Bukkit.getPlayerExact("Kai");
        List<?> sent = kai.getHandle().playerConnection.sent;

        new TextInteract("&aClick to spawn").hoverEvent("&7Teleports you").clickEvent(TextInteract.Action.RUN_COMMAND, "/spawn").send(kai);
        StandInCore.tickUntil(() -> sent.stream().anyMatch(PacketPlayOutChat.class::isInstance));

        PacketPlayOutChat chat = (PacketPlayOutChat) sent.stream().filter(PacketPlayOutChat.class::isInstance).findFirst().orElseThrow();
        assertEquals("Click to spawn", chat.component.getText());
        JsonObject button = JsonParser.parseString(ChatSerializer.a(chat.component)).getAsJsonObject().getAsJsonArray("extra").get(0).getAsJsonObject();
        assertEquals("run_command", button.getAsJsonObject("clickEvent").get("action").getAsString());
        assertEquals("/spawn", button.getAsJsonObject("clickEvent").get("value").getAsString());
        assertEquals("Teleports you", ChatSerializer.a(button.getAsJsonObject("hoverEvent").get("value").toString()).getText());
    }

    @Test
    void theTextAfterAButtonKeepsItsColourAndIsNoPartOfTheButton() {
        TextInteract button = new TextInteract("b", "btn").clickEvent(TextInteract.Action.RUN_COMMAND, "/x");
        List<TextInteract.Segment> segments = new ArrayList<>();
        new TextInteract("&aHi {b} there").addButton(button).getSegments().forEach(segments::add);
        TextInteract.Segment tail = segments.get(segments.size() - 1);
        assertEquals("§a there", tail.getRaw());
        assertNull(tail.interact());
    }
}
