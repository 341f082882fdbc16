package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class RainbowPatternTest {

    @Test
    void eachFrameShiftsTheRainbowByOneColour() {
        List<String> frames = new RainbowPattern().processToList(null, "Hi <rainbow:2>ab</rainbow>!");
        assertEquals(List.of("Hi §ca§6b!", "Hi §6a§eb!"), frames);
        assertNull(new RainbowPattern().processToList(null, "plain"));
        assertEquals(List.of("§c$"), new RainbowPattern().processToList(null, "<rainbow:1>$</rainbow>"));
    }
}
