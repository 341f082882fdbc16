package com.evvalia.plugins.platform.bukkit.resources.nametag;

import org.bukkit.Bukkit;

/**
 * Tells which server version runs, as the nametag packets need it.
 */
final class VersionChecker {

    /** The server versions whose team packet differs; UNKNOWN for any other. */
    enum BukkitVersion {
        v1_8_R1, v1_8_R2, v1_8_R3, v1_9_R1, v1_9_R2, v1_10_R1, v1_11_R1, v1_12_R1, v1_13_R1, v1_13_R2,
        v1_14_R1, v1_14_R2, v1_15_R1, v1_16_R1, v1_16_R2, v1_16_R3, v1_17_R1, v1_18_R1, v1_19_R1,
        v1_19_R2, v1_19_R3, v1_20_R1, v1_20_R2, v1_20_R3, v1_20_5, v1_20_6, v1_21, v1_21_1, v1_21_2,
        v1_21_3, v1_21_4, UNKNOWN
    }

    private VersionChecker() {
    }

    /**
     * Read from CraftBukkit's package (org.bukkit.craftbukkit.v1_8_R3 gives v1_8_R3) where it is
     * versioned, else from the Bukkit version (1.20.6-R0.1-SNAPSHOT gives v1_20_6).
     */
    static BukkitVersion getBukkitVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String name = packageName.substring(packageName.lastIndexOf('.') + 1);
        if (!name.startsWith("v1_")) name = "v" + Bukkit.getBukkitVersion().split("-")[0].replace('.', '_');
        try {
            return BukkitVersion.valueOf(name);
        } catch (IllegalArgumentException e) {
            return BukkitVersion.UNKNOWN;
        }
    }

    /** Servers older than 1.8 have no team packet these nametags can use. */
    static boolean isFatalUnsupported() {
        return PacketAccessor.MAJOR_VERSION == 1 && PacketAccessor.MINOR_VERSION < 8;
    }
}
