/*
 * Adapts HolographicDisplays to IHolograms. createHologram asks the library API, bound to the core
 * plugin instance, for a hologram at the given location and wraps it in the inner HolographicD. It
 * then appends each line through the wrapper, so the library hologram and the wrapper's line list
 * stay in step. Each wrapper adds itself to a list and puts its raw hologram in a cache keyed by
 * id until destroy removes both.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.plugins;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.holograms.IHologram;
import com.evvalia.plugins.platform.bukkit.resources.holograms.IHolograms;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.filoghost.holographicdisplays.api.HolographicDisplaysAPI;
import me.filoghost.holographicdisplays.api.hologram.Hologram;
import me.filoghost.holographicdisplays.api.hologram.VisibilitySettings;
import me.filoghost.holographicdisplays.api.hologram.line.TextHologramLine;

import org.bukkit.Location;

public class HolographicHolograms implements IHolograms {

    private List<IHologram> holograms = new ArrayList<>();
    /**
     * Keyed by hologram id; a second hologram created with the same id replaces the earlier cache
     * entry, while both wrappers stay in the list.
     */
    private Cache<String, Hologram> holographics = Caffeine.newBuilder().build();

    @Override
    public String getName() {
        return "HolographicDisplays";
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public List<IHologram> getHolograms() {
        return Collections.emptyList();
    }

    public Cache<String, Hologram> getHolographics() {
        return holographics;
    }

    @Override
    public IHologram createHologram(String id, Location location, List<String> lines) {
        BukkitLoader instance = EvvaLiaHolder.getInstance();
        HolographicDisplaysAPI api = HolographicDisplaysAPI.get(instance);
        Hologram hologram = api.createHologram(location);
        // The wrapper is built before any lines are added because its addLine both appends to the
        // library hologram and records the text.
        HolographicD holographicD = new HolographicD(id, hologram);

        hologram.getVisibilitySettings().setGlobalVisibility(VisibilitySettings.Visibility.VISIBLE);
        // Every '&' is replaced, not only the ones before a colour code; for example "&aHi & bye"
        // becomes "§aHi § bye".
        for (String line : lines) holographicD.addLine(line.replace("&", "§"));

        return holographicD;
    }

    public class HolographicD implements IHologram {

        private final String id;
        private final Hologram hologram;
        private List<String> lines = new ArrayList<>();

        public HolographicD(String id, Hologram hologram) {
            this.id = id;
            this.hologram = hologram;

            holograms.add(this);
            // Registration happens in the constructor, so every wrapper is listed and cached as
            // soon as it exists.
            holographics.put(id, hologram);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Location getLocation() {
            return hologram.getPosition().toLocation();
        }

        @Override
        public List<String> getLines() {
            return lines;
        }

        @Override
        public IHologram addLine(String text) {
            // Stores the text read back from the new library line rather than the argument, so
            // lines mirrors what the hologram holds.
            TextHologramLine textLine = hologram.getLines().appendText(text);
            lines.add(textLine.getText());
            return this;
        }

        @Override
        public void spawn(Location location) {
            this.hologram.setPosition(location);
        }

        @Override
        public void destroy() {
            // Makes repeat calls no-ops: once the hologram reports it is deleted, the list and
            // cache are left untouched.
            if (hologram.isDeleted()) return;
            hologram.delete();
            holograms.remove(this);
            // The two-argument remove drops the entry only if the id still maps to this hologram,
            // so a later hologram that reused the id keeps its cache entry.
            holographics.asMap().remove(id, hologram);
        }
    }
}
