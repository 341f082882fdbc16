/*
 * Fixed set of punishment kinds. Each has an id, a config key, optional original and temporary
 * links, and a database-recording flag. The links are stored as id strings and resolved through
 * find, which matches ids ignoring case. getOriginal and getTemporary fall back to the constant
 * itself when no link is set.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum PunishmentTypes {

    WARN("Warn", "warn", null, null, false),
    KICK("Kick", "kick", null, null, false),
    BAN("Ban", "ban", null, "tempban", true),
    IPBAN("IpBan", "ban", "ban", "tempipban", true),
    TEMPIPBAN("TempIpBan", "tempban", "ban", null, true),
    TEMPBAN("TempBan", "tempban", "ban", null, true),
    MUTE("Mute", "mute", null, "tempmute", true),
    TEMPMUTE("TempMute", "tempmute", "mute", null, true);

    private final String id, configKey;
    private final String original;
    private final String temporary;
    private final boolean databaseRecording;

    PunishmentTypes(String id, String configKey, String original, String temporary, boolean databaseRecording) {
        this.id = id;
        this.configKey = configKey;
        this.original = original;
        this.temporary = temporary;
        this.databaseRecording = databaseRecording;
    }

    /**
     * Matches by getId() ignoring case, not by constant name. For example, "tempipban" gives
     * TEMPIPBAN. An unknown or null value gives null.
     */
    public static PunishmentTypes find(final String value) {
        return Arrays.stream(PunishmentTypes.values())
                .filter(type -> type.getId().equalsIgnoreCase(value))
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps only constants with no original link, which are WARN, KICK, BAN and MUTE. IPBAN is
     * excluded because it links to "ban".
     */
    public static List<PunishmentTypes> getOriginals() {
        return Arrays.stream(PunishmentTypes.values())
                .filter(type -> type.original == null)
                .collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public String getConfigKey() {
        return configKey;
    }

    public boolean isDatabaseRecording() {
        return databaseRecording;
    }

    public boolean isTemporary() {
        // Uses the constant name rather than the temporary field, so only names starting with
        // "TEMP" count. IPBAN gives false, and TEMPIPBAN gives true.
        return name().toLowerCase().startsWith("temp");
    }

    public boolean hasTemporary() {
        return temporary != null;
    }

    public PunishmentTypes getOriginal() {
        if (original == null) {
            return this;
        }

        // Resolves the stored id. For example, IPBAN stores "ban" and find returns BAN.
        return PunishmentTypes.find(original);
    }

    public PunishmentTypes getTemporary() {
        if (temporary == null) {
            return this;
        }

        // For example, BAN stores "tempban", which resolves to TEMPBAN. Constants with no
        // temporary link, such as WARN, return themselves.
        return PunishmentTypes.find(temporary);
    }
}
