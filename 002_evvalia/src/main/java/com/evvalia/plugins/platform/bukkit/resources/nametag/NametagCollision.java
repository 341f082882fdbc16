package com.evvalia.plugins.platform.bukkit.resources.nametag;

/**
 * Collision rule for a nametag team.
 *
 */
public enum NametagCollision {
    /**
     * Each constant pairs the camel-case value sent in scoreboard team packets with a string equal
     * to its own constant name.
     */
    ALWAYS("always", "ALWAYS"),
    NEVER("never", "NEVER"),
    PUSH_OTHER_TEAMS("pushOtherTeams", "PUSH_OTHER_TEAMS"),
    PUSH_OWN_TEAM("pushOwnTeam", "PUSH_OWN_TEAM");

    private final String packetValue;
    private final String enumName;

    /**
     * Both strings are fixed per constant and never change at runtime.
     */
    NametagCollision(String packetValue, String enumName) {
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
     * <p>Versions before 1.9 do not contain this option.</p>
     *
     * @return enum name
     */
    public String getEnumName() {
        return enumName;
    }
}
