package com.evvalia.plugins.platform.bukkit.resources.holograms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvalia.core.platform.bukkit.StandInCore;
import com.evvalia.plugins.platform.bukkit.resources.holograms.plugins.DecentIHolograms;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import eu.decentsoftware.holograms.api.holograms.HologramLine;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class HologramsAPITest {

    @Test
    void aHologramIsShownThroughDecentHologramsWhileTheNativeOnesStopOnTheirHiddenNames() {
        StandInCore.start();
        JavaPlugin decent = new JavaPlugin() { };
        decent.init(StandInCore.SERVER, new PluginDescriptionFile("DecentHolograms", "2.8", "eu.decentsoftware.holograms.plugin.DecentHologramsPlugin"), null, null, null);
        decent.setEnabled(true);
        ((SimplePluginManager) StandInCore.SERVER.getPluginManager()).addPlugin(decent);
        Location spawn = new Location(null, 1, 70, 1, 0, 0);

        HologramsAPI.setup();
        DecentIHolograms decentHolograms = (DecentIHolograms) HologramsAPI.getHologramsPlugins().getIfPresent("DecentHolograms");
        IHologram welcome = decentHolograms.createHologram("welcome", spawn, List.of("Welcome", "to the server"));

        Hologram shown = decentHolograms.getHolographics().get(0);
        assertTrue(shown.isEnabled());
        assertEquals(List.of("Welcome", "to the server"), shown.getPage(0).getLines().stream().map(HologramLine::getContent).toList());
        assertEquals(spawn, welcome.getLocation());
        welcome.destroy();
        assertTrue(decentHolograms.getHolographics().isEmpty());
        // The native provider, preferred when present, needs AbstractNmsEntity, whose names are hidden.
        assertEquals("EvvaLia", HologramsAPI.getHologramPlugin().getName());
        assertThrows(IllegalStateException.class, () -> HologramsAPI.getHologramPlugin().createHologram("native", spawn, List.of("x")));
    }
}
