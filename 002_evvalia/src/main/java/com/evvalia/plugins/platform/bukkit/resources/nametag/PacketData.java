package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * The field names of the team packet per server version. None is known here, so each is "NA",
 * which makes PacketAccessor match the packet's fields by type and position instead.
 */
enum PacketData {
    v1_8, v1_9, v1_10, v1_11, v1_12, v1_13, v1_14, v1_15, v1_16, v1_17, v1_18, v1_19, v1_20, v1_20_5,
    v1_21, v1_21_5;

    private static final String UNKNOWN = "NA";

    String getTeamName() {
        return UNKNOWN;
    }

    String getParamInt() {
        return UNKNOWN;
    }

    String getPackOption() {
        return UNKNOWN;
    }

    String getMembers() {
        return UNKNOWN;
    }
}
