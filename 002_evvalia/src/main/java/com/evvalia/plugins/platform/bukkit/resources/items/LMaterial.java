package com.evvalia.plugins.platform.bukkit.resources.items;

import com.evvalia.plugins.platform.bukkit.resources.xseries.XMaterial;

import java.util.Arrays;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

/**
 * A material named the legacy way, by its numeric id and data value ("35" or "35:14").
 */
public final class LMaterial {

    private final XMaterial material;

    private LMaterial(XMaterial material) {
        this.material = material;
    }

    public static Optional<LMaterial> matchLMaterial(String name) {
        String[] parts = name.trim().split(":");
        try {
            int id = Integer.parseInt(parts[0]);
            int data = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return Arrays.stream(XMaterial.values())
                    .filter(material -> material.getId() == id && material.getData() == data)
                    .findFirst().map(LMaterial::new);
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    /** The modern name of the material. */
    public String name() {
        return material.name();
    }

    public ItemStack parseItem() {
        return material.parseItem();
    }
}
