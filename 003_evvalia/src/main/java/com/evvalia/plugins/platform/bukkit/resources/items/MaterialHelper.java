/*
 * Resolves Bukkit materials from names or legacy numeric ids. matchMaterial picks a lookup based
 * on the argument's runtime type. The two build methods wrap a name match in an ItemCreator and
 * return null when nothing matches, so callers such as ItemCreator.buildFrom can choose their own
 * fallback.
 */
package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;

public class MaterialHelper {

    /**
     * Any argument that is neither a String nor an Integer, including null, gives null.
     */
    public static Material matchMaterial(Object info) {
        if (info instanceof String) {
            String name = (String) info;
            return matchMaterialByName(name);
        } else if (info instanceof Integer) {
            int id = (int) info;
            return matchMaterialById(id);
        }
        return null;
    }

    public static ItemCreator buildByMaterialName(String name) {
        XMaterial material = XMaterial.matchXMaterial(name).orElse(null);
        if (material == null) {
            // When XMaterial has no match, the LMaterial table is tried before returning null.
            LMaterial legacyMaterial = LMaterial.matchLMaterial(name).orElse(null);
            if (legacyMaterial != null) {
                return new ItemCreator(legacyMaterial.parseItem());
            }
            return null;
        }
        return new ItemCreator(material.parseItem());
    }

    private static Material matchMaterialByName(String name) {
        // An unknown name makes requireNonNull throw NullPointerException instead of returning
        // null; ItemCreator.getMaterial catches that and uses stone.
        return Objects.requireNonNull(XMaterial.matchXMaterial(name).orElse(null)).parseMaterial();
    }

    private static Material matchMaterialById(int id) {
        // From 1.13 on, numeric ids are refused with a warning; older versions scan the enum for
        // the first constant with that id.
        if (BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_13)) {
            EvvaLiaHolder.getInstance().getLoggingProvider().warning("Could not find material: " + id + " (version does not support numeric ids)");
            return null;
        }

        return Arrays.stream(Material.values())
                .filter(material -> material.getId() == id)
                .findFirst().orElse(null);
    }

    /**
     * Unlike buildByMaterialName, there is no LMaterial fallback, and the XMaterial constructor
     * also applies the material's data value as durability.
     */
    public static ItemCreator buildByMaterialNameAsCreator(String name) {
        XMaterial material = XMaterial.matchXMaterial(name).orElse(null);
        if (material == null) {
            return null;
        }
        return new ItemCreator(material);
    }
}
