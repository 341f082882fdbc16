package com.evvalia.plugins.platform.bukkit.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BukkitVersionTest {

    @Test
    void protocolNumbersMapToTheirRelease() {
        assertEquals(BukkitVersion.v1_7, BukkitVersion.parseProtocol(5));
        assertEquals(BukkitVersion.v1_8, BukkitVersion.parseProtocol(47));
        assertEquals(BukkitVersion.v1_9, BukkitVersion.parseProtocol(48));
        assertEquals(BukkitVersion.v1_18, BukkitVersion.parseProtocol(758));
        assertEquals(BukkitVersion.v1_19, BukkitVersion.parseProtocol(760));
        assertEquals(BukkitVersion.UNKNOWN, BukkitVersion.parseProtocol(761));
    }

    @Test
    void versionsCompareByPriority() {
        assertTrue(BukkitVersion.v1_17.isNewerOrEqual(BukkitVersion.v1_8));
        assertFalse(BukkitVersion.v1_8.isNewerOrEqual(BukkitVersion.v1_17));
        assertTrue(BukkitVersion.UNKNOWN.isLowerOrEqual(BukkitVersion.v1_7));
        assertEquals(BukkitVersion.v1_21, BukkitVersion.getMaxVersion());
    }
}
