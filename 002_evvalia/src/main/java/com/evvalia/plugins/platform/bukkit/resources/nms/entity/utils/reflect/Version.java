package com.evvalia.plugins.platform.bukkit.resources.nms.entity.utils.reflect;

import org.bukkit.Bukkit;

/**
 * CraftBukkit package revisions in release order, so ordinal comparisons follow the releases.
 * Integer arguments of the static checks are minor versions: 17 stands for 1.17.
 */
public enum Version {
    v1_8_R1,
    v1_8_R2,
    v1_8_R3,
    v1_9_R1,
    v1_9_R2,
    v1_10_R1,
    v1_11_R1,
    v1_12_R1,
    v1_13_R1,
    v1_13_R2,
    v1_14_R1,
    v1_15_R1,
    v1_16_R1,
    v1_16_R2,
    v1_16_R3,
    v1_17_R1,
    v1_18_R1,
    v1_18_R2,
    v1_19_R1,
    v1_19_R2,
    v1_19_R3,
    v1_20_R1,
    v1_20_R2,
    v1_20_R3,
    v1_20_R4,
    v1_21_R1,
    v1_21_R2,
    v1_21_R3,
    v1_21_R4,
    v1_21_R5;

    /**
     * Resolved on first use, once the server is there.
     */
    private static volatile Version current;

    /**
     * The minor version, read from the name: 17 for v1_17_R1.
     */
    private final int minor = Integer.parseInt(name().split("_")[1]);

    public static boolean afterOrEqual(int minor) {
        return current().minor >= minor;
    }

    public static boolean afterOrEqual(Version version) {
        return current().ordinal() >= version.ordinal();
    }

    public static boolean before(int minor) {
        return current().minor < minor;
    }

    public static boolean beforeOrEqual(int minor) {
        return current().minor <= minor;
    }

    /**
     * Matches the last package segment of the server class (v1_17_R1). Servers whose CraftBukkit
     * package carries no revision are placed by the minor of Bukkit.getBukkitVersion() on the
     * newest revision up to that minor.
     */
    private static Version current() {
        Version version = current;
        if (version != null) return version;

        String[] packageParts = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
        String revision = packageParts[packageParts.length - 1];
        for (Version value : values()) {
            if (value.name().equals(revision)) {
                current = value;
                return value;
            }
        }

        // "1.20.6-R0.1-SNAPSHOT" gives 20.
        String[] release = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        int minor = release.length > 1 ? Integer.parseInt(release[1].replaceAll("[^0-9]", "")) : 0;
        version = values()[0];
        for (Version value : values()) {
            if (value.minor <= minor) version = value;
        }
        current = version;
        return version;
    }
}
