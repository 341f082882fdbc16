/*
 * Adapts the DecentHolograms library to IHolograms. createHologram builds a library Hologram,
 * fills its first page line by line, enables it, then wraps it in the inner HolographicD. The
 * wrapper's constructor registers both itself and the raw hologram in this adapter's two lists.
 * destroy deletes the library hologram and drops both entries, so the lists hold only holograms
 * created here and not yet destroyed.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.plugins;

import com.evvalia.plugins.platform.bukkit.resources.holograms.IHologram;
import com.evvalia.plugins.platform.bukkit.resources.holograms.IHolograms;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import eu.decentsoftware.holograms.api.holograms.HologramLine;
import eu.decentsoftware.holograms.api.holograms.HologramPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;

public class DecentIHolograms implements IHolograms {

    private List<IHologram> holograms = new ArrayList<>();
    private List<Hologram> holographics = new ArrayList<>();

    @Override
    public String getName() {
        return "DecentHolograms";
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public List<IHologram> getHolograms() {
        return Collections.emptyList();
    }

    public List<Hologram> getHolographics() {
        return holographics;
    }

    @Override
    public IHologram createHologram(String id, Location location, List<String> lines) {
        Hologram h = new Hologram(id, location, false);
        h.setDefaultVisibleState(true);

        // Lines go onto page 0, and each is positioned at the page's next line location before
        // being added, so they stack in list order.
        HologramPage page = h.getPage(0);
        for (String line : lines) {
            HologramLine hologramLine = new HologramLine(page, page.getNextLineLocation(), line);
            page.addLine(hologramLine);
        }

        h.enable();

        HolographicD hologram = new HolographicD(id, h);
        // This is the only place the wrapper's lines list is filled; it stores the input strings
        // exactly as given.
        hologram.lines.addAll(lines);

        return hologram;
    }

    /**
     * Inner (non-static) class so its constructor and destroy can reach the outer adapter's lists;
     * each instance wraps one library Hologram.
     */
    public class HolographicD implements IHologram {

        private final String id;
        private final Hologram hologram;
        private List<String> lines = new ArrayList<>();

        public HolographicD(String id, Hologram h) {
            this.id = id;
            h.setDefaultVisibleState(true);
            this.hologram = h;
            // Registration happens in the constructor, so any HolographicD built with this adapter
            // appears in both lists.
            holograms.add(this);
            holographics.add(h);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Location getLocation() {
            return hologram.getLocation();
        }

        @Override
        public List<String> getLines() {
            return lines;
        }

        @Override
        public IHologram addLine(String text) {
            return this;
        }

        @Override
        public void spawn(Location location) {
            // Moves the existing library hologram in place rather than creating a new one.
            this.hologram.setLocation(location);
        }

        @Override
        public void destroy() {
            // The library hologram is deleted first, then this wrapper and its raw hologram are
            // removed from the adapter's lists.
            hologram.delete();
            holograms.remove(this);
            holographics.remove(hologram);
        }
    }
}
