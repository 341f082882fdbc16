/*
 * Adapts the DecentHolograms API to the IHolograms interface. createHologram builds a Hologram,
 * fills its first page with one line per input string, enables it, and wraps it in the inner
 * HolographicD. The wrapper's constructor registers both itself and the underlying hologram in the
 * outer lists, and destroy deletes the hologram and takes both entries back out, so the two lists
 * follow the wrappers' lifecycle.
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
		// All lines go onto page 0, each placed at the page's next line location, so they stack in
		// the order of the input list.
		HologramPage page = h.getPage(0);
		for (String line : lines) {
			HologramLine hologramLine = new HologramLine(page, page.getNextLineLocation(), line);
			page.addLine(hologramLine);
		}
		h.enable();
		HolographicD hologram = new HolographicD(id, h);
		// The wrapper's text list is filled from the input strings, not read back from the
		// hologram.
		hologram.lines.addAll(lines);
		return hologram;
	}

	/**
	 * Non-static inner class, so each instance can reach the outer lists; constructing one is what
	 * registers it.
	 */
	public class HolographicD implements IHologram {

		private final String id;
		private final Hologram hologram;
		private List<String> lines = new ArrayList<>();

		@SuppressWarnings("ConstantConditions")
		public HolographicD(String id, Hologram hologram) {
			this.id = id;
			hologram.setDefaultVisibleState(true);
			this.hologram = hologram;

			holograms.add(this);
			holographics.add(hologram);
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
			hologram.setLocation(location);
		}

		@Override
		public void destroy() {
			// Deleting and unregistering happen together, so neither list keeps a hologram that
			// has been deleted through this method.
			hologram.delete();
			holograms.remove(this);
			holographics.remove(hologram);
		}
	}
}
