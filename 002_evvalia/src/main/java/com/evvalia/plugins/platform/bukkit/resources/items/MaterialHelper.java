/*
 * Resolves Bukkit materials from names or legacy numeric ids and builds ItemCreator instances from
 * material names. matchMaterial dispatches on the argument type, returning null for anything that
 * is neither String nor Integer. Name lookups go through XMaterial, with LMaterial as a fallback
 * only in buildByMaterialName. Numeric ids are refused from 1.13 on.
 */
package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;

public class MaterialHelper {

	public static Material matchMaterial(Object info) {
		// Strings are matched by name, integers by legacy id
		if (info instanceof String) {
			String name = (String) info;
			return matchMaterialByName(name);
		} else if (info instanceof Integer) {
			int id = (Integer) info;
			return matchMaterialById(id);
		}
		return null;
	}

	public static ItemCreator buildByMaterialName(String name) {
		// XMaterial is tried first; LMaterial is consulted only when it finds nothing, and null is
		// returned if both fail.
		XMaterial material = XMaterial.matchXMaterial(name).orElse(null);

		if (material == null) {
			LMaterial legacyMaterial = LMaterial.matchLMaterial(name).orElse(null);
			if (legacyMaterial != null) return new ItemCreator(legacyMaterial);
			return null;
		}
		return new ItemCreator(material);
	}

	private static Material matchMaterialByName(String name) {
		// requireNonNull throws NullPointerException for an unknown name instead of returning
		// null; getMaterial catches it and returns stone.
		return Objects.requireNonNull(XMaterial.matchXMaterial(name).orElse(null)).parseMaterial();
	}

	private static Material matchMaterialById(int id) {
		// From 1.13 on numeric ids are not supported, so this logs a warning and returns null.
		if (BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_13)) {
			EvvaLiaHolder.getInstance().getLoggingProvider().warning("Could not find material: " + id + " (version does not support numeric ids)");
			return null;
		}
		// Linear scan over all materials, returning the first with the given legacy id or null.
		return Arrays.stream(Material.values())
				.filter(material -> material.getId() == id)
				.findFirst()
				.orElse(null);
	}

	/**
	 * Same as buildByMaterialName but without the LMaterial fallback.
	 */
	public static ItemCreator buildByMaterialNameAsCreator(String name) {
		XMaterial material = XMaterial.matchXMaterial(name).orElse(null);
		if (material == null) return null;

		return new ItemCreator(material);
	}
}
