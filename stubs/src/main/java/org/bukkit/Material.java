// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public enum Material {
    STONE(1),
    SKULL_ITEM(397);

    /** Read by XSeries' XMaterial through reflection, as on a 1.8 server. */
    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public short getMaxDurability() {
        return 0;
    }

    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }
}
