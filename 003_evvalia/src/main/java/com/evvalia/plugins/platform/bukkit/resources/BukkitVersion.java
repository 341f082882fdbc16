/*
 * Lists server releases, each with an ascending priority value used for ordering comparisons. It
 * finds the running release from the server implementation's package name, or from a numeric
 * protocol value. Comparisons use only the priority, so UNKNOWN's -1 sorts below every release.
 */
package com.evvalia.plugins.platform.bukkit.resources;

import org.bukkit.Bukkit;

public enum BukkitVersion {
    UNKNOWN(-1),
    v1_7(0x2),
    v1_8(0x3),
    v1_9(0x4),
    v1_10(0x5),
    v1_11(0x6),
    v1_12(0x7),
    v1_13(0x8),
    v1_14(0x9),
    v1_15(0xa),
    v1_16(0xb),
    v1_17(0xc),
    v1_18(0xd),
    v1_19(0xe),
    v1_20(0xf),
    v1_21(0x10)

    ;
    
    /**
     * Strictly increasing from v1_7 onward, so comparing two constants' priorities orders them by
     * release.
     */
    private final int priority;

    BukkitVersion(int versionPriority) {
        priority = versionPriority;
    }

    /**
     * Picks the first threshold the value does not exceed: 47 gives v1_8, 48 gives v1_9, and
     * anything above 760 gives UNKNOWN.
     */
    public static BukkitVersion parseProtocol(long protocol) {
        if(protocol <= 5) return v1_7;
        if(protocol <= 47) return v1_8;
        if(protocol <= 110) return v1_9;
        if(protocol <= 210) return v1_10;
        if(protocol <= 316) return v1_11;
        if(protocol <= 340) return v1_12;
        if(protocol <= 404) return v1_13;
        if(protocol <= 498) return v1_14;
        if(protocol <= 578) return v1_15;
        if(protocol <= 754) return v1_16;
        if(protocol <= 756) return v1_17;
        if(protocol <= 758) return v1_18;
        if(protocol <= 760) return v1_19;
        return UNKNOWN;
    }

    public static BukkitVersion getServerVersion() {
        String current = getNMSVersion();
        for (BukkitVersion version : values()) {
            // Strips the letter v, so v1_16 is matched as 1_16 anywhere inside the package
            // segment.
            String name = version.name().replace("v", "");
            if (current.contains(name)) return version;
        }
        // With no match, the newest constant is assumed.
        return values()[values().length - 1];
    }

    public static BukkitVersion getCurrentVersion() {
        return getServerVersion();
    }

    public static String getBukkitVersion() {
        // Keeps the text before the first hyphen, so A-B-C gives A.
        return Bukkit.getBukkitVersion().split("-")[0];
    }

    public static String getNMSVersion() {
        String[] version = Bukkit.getServer().getClass().getPackage().getName().split("\\.");
        // The last dot-separated segment of the server class's package name.
        return version[version.length - 1];
    }

    public static BukkitVersion getMaxVersion() {
    	return values()[values().length - 1];
    }

    public boolean isNewerOrEqual(BukkitVersion version) {
        if(this == version) return true;
        return priority >= version.priority;
    }

    /**
     * Whether the running server is this release or a newer one.
     */
    public boolean isNewerOrEqual() {
        return getCurrentVersion().isNewerOrEqual(this);
    }

    public boolean isLowerOrEqual(BukkitVersion version) {
        if(this == version) return true;
        return priority <= version.priority;
    }

    public String getVersionFormat() {
        return this.name();
    }

    public int getPriority() {
        return priority;
    }
}
