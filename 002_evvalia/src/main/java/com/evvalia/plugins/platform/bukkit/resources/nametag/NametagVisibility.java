package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * Controls who can see this entity's nametag.
 *
 */
public enum NametagVisibility {
    /**
     * Each constant pairs the camel-case value sent in scoreboard team packets with a string equal
     * to its own constant name.
     */
    ALWAYS("always", "ALWAYS"),
    NEVER("never", "NEVER"),
    HIDE_FOR_OTHER_TEAMS("hideForOtherTeams", "HIDE_FOR_OTHER_TEAMS"),
    HIDE_FOR_OWN_TEAM("hideForOwnTeam", "HIDE_FOR_OWN_TEAM");

    private final String packetValue;
    private final String enumName;

    NametagVisibility(String packetValue, String enumName) {
        this.packetValue = packetValue;
        this.enumName = enumName;
    }

    /**
     * Gets the value used by Minecraft scoreboard packets.
     *
     * @return packet value
     */
    public String getPacketValue() {
        return packetValue;
    }

    /**
     * Gets the enum constant name.
     *
     * @return enum name
     */
    public String getEnumName() {
        return enumName;
    }
}
