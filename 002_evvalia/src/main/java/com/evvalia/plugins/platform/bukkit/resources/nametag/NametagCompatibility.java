/*
 * Answers version questions about the running server for nametag code, forwarding version numbers
 * and packet traits from PacketAccessor and deriving feature flags from the major and minor
 * numbers. Team colors need minor 13 or any major above 1, collision rules minor 9 or any major
 * above 1, and prefix and suffix limits are 16 on 1.x up to 1.12, otherwise 256.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * Small compatibility report for nametag behavior.
 *
 */
public final class NametagCompatibility {

    private NametagCompatibility() {
    }

    public static String getServerVersion() {
        return PacketAccessor.VERSION;
    }

    public static int getMajorVersion() {
        return PacketAccessor.MAJOR_VERSION;
    }

    public static int getMinorVersion() {
        return PacketAccessor.MINOR_VERSION;
    }

    public static boolean isSupported() {
        return !VersionChecker.isFatalUnsupported();
    }

    public static boolean isModernPacket() {
        return PacketAccessor.isModernPacket();
    }

    public static boolean supportsHexColors() {
        return PacketAccessor.canHex();
    }

    public static boolean supportsTeamColor() {
        return getMajorVersion() > 1 || getMinorVersion() >= 13;
    }

    public static boolean supportsCollisionRule() {
        return getMajorVersion() > 1 || getMinorVersion() >= 9;
    }

    public static int getPrefixLimit() {
        return isLegacyTextLimited() ? 16 : 256;
    }

    public static int getSuffixLimit() {
        return isLegacyTextLimited() ? 16 : 256;
    }

    /**
     * For example 1.12 gives true and a 16-character limit, while 1.16 gives false and a
     * 256-character limit.
     */
    public static boolean isLegacyTextLimited() {
        return getMajorVersion() == 1 && getMinorVersion() <= 12;
    }
}
