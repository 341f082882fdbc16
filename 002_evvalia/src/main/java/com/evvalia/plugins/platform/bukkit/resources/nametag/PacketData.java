package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * The field names of the team packet per server version: team name, mode, pack options, members.
 * Only 1.8's are known here; the others are "NA", which makes PacketAccessor match the packet's
 * fields by type and position instead.
 */
enum PacketData {
    v1_8("a", "h", "i", "g"), v1_9, v1_10, v1_11, v1_12, v1_13, v1_14, v1_15, v1_16, v1_17, v1_18, v1_19, v1_20,
    v1_20_5, v1_21, v1_21_5;

    private static final String UNKNOWN = "NA";

    private final String teamName;
    private final String mode;
    private final String packOption;
    private final String members;

    PacketData() {
        this(UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN);
    }

    PacketData(String teamName, String mode, String packOption, String members) {
        this.teamName = teamName;
        this.mode = mode;
        this.packOption = packOption;
        this.members = members;
    }

    String getTeamName() {
        return teamName;
    }

    String getMode() {
        return mode;
    }

    String getPackOption() {
        return packOption;
    }

    String getMembers() {
        return members;
    }
}
