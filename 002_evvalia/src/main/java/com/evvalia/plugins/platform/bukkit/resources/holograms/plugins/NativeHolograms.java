/*
 * Backs the IHolograms interface with the project's own native Hologram class. createHologram
 * builds the native handle, wraps it in the private NativeHologram, registers the wrapper and
 * spawns it at once. Each wrapper keeps its own copy of the lines and forwards every change to the
 * handle; destroy tears down the handle and unregisters the wrapper.
 */
package com.evvalia.plugins.platform.bukkit.resources.holograms.plugins;

import com.evvalia.plugins.platform.bukkit.resources.holograms.IHologram;
import com.evvalia.plugins.platform.bukkit.resources.holograms.IHolograms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;

public class NativeHolograms implements IHolograms {

    private final List<IHologram> holograms = new ArrayList<>();

    @Override
    public String getName() {
        return "EvvaLia";
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public List<IHologram> getHolograms() {
        // Read-only view over the live list, so callers see later additions and removals but
        // cannot modify it.
        return Collections.unmodifiableList(holograms);
    }

    @Override
    public IHologram createHologram(String id, Location location, List<String> lines) {
        // The handle receives the input lines directly, and the wrapper constructor copies them
        // again into its own list.
        NativeHologram hologram = new NativeHologram(id, new com.evvalia.plugins.platform.bukkit.resources.holograms.natives.Hologram(id, location, lines), lines);
        holograms.add(hologram);
        // Spawned right after registration, at the same location the handle was built with.
        hologram.spawn(location);
        return hologram;
    }

    private class NativeHologram implements IHologram {
        private final String id;
        private final com.evvalia.plugins.platform.bukkit.resources.holograms.natives.Hologram handle;
        private final List<String> lines;

        NativeHologram(String id, com.evvalia.plugins.platform.bukkit.resources.holograms.natives.Hologram handle, List<String> lines) {
            this.id = id;
            this.handle = handle;
            // Copied so later changes to the caller's list do not leak in; a null list is treated
            // as no lines.
            this.lines = new ArrayList<>();
            if (lines != null) {
                this.lines.addAll(lines);
            }
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Location getLocation() {
            return handle.getLocation();
        }

        @Override
        public List<String> getLines() {
            return Collections.unmodifiableList(lines);
        }

        @Override
        public IHologram addLine(String line) {
            // Appended to both the wrapper's list and the handle, keeping the two in step.
            lines.add(line);
            handle.addLine(line);
            return this;
        }

        @Override
        public void spawn(Location location) {
            handle.setLocation(location);
            // Relocates first and spawns only when not yet spawned, so calling spawn again just
            // moves the hologram.
            if (!handle.isSpawned()) {
                handle.spawn();
            }
        }

        @Override
        public void destroy() {
            handle.destroy();
            holograms.remove(this);
        }
    }
}
