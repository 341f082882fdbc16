/*
 * Adapts the HolographicDisplays API to the IHolograms interface. createHologram gets the API for
 * the plugin instance, creates a hologram at the location, wraps it in the inner HolographicD and
 * appends each line through the wrapper. The wrapper's constructor records itself in the outer
 * list and its hologram in a cache keyed by id. destroy removes both again, once.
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
	 * Caffeine cache keyed by hologram id; the builder sets no size or expiry, so entries stay
	 * until destroy removes them.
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
		// The API handle is bound to the plugin instance held by EvvaLiaHolder.
		HolographicDisplaysAPI api = HolographicDisplaysAPI.get(instance);
		Hologram hologram = api.createHologram(location);
		HolographicD holographicD = new HolographicD(id, hologram);
		hologram.getVisibilitySettings().setGlobalVisibility(VisibilitySettings.Visibility.VISIBLE);
		for (String line : lines) {
			// '&' colour codes become section-sign codes here; addLine itself converts nothing, so
			// direct callers of addLine must pass section-sign codes.
			holographicD.addLine(line.replace("&", "§"));
		}
		return holographicD;
	}

	public class HolographicD implements IHologram {

		private final String id;
		private final Hologram hologram;
		private List<String> lines = new ArrayList<>();

		@SuppressWarnings("ConstantConditions")
		public HolographicD(String id, Hologram hologram) {
			this.id = id;
			this.hologram = hologram;

			holograms.add(this);
			// A second hologram with the same id replaces the cache entry, while the list keeps
			// both wrappers.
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
			TextHologramLine textLine = hologram.getLines().appendText(text);
			// The recorded text is what the API reports for the new line, so getLines mirrors the
			// hologram's content.
			lines.add(textLine.getText());
			return this;
		}

		@Override
		public void spawn(Location location) {
			hologram.setPosition(location);
		}

		@Override
		public void destroy() {
			// Returns early on an already deleted hologram, so a repeated destroy leaves the list
			// and cache untouched.
			if (hologram.isDeleted()) return;
			hologram.delete();
			holograms.remove(this);
			// Two-argument remove deletes the entry only while it still maps to this hologram, so
			// a newer hologram registered under the same id survives.
			holographics.asMap().remove(id, hologram);
		}
	}
}
