/*
 * Time units for punishment durations, each with a short suffix used to write durations as text.
 */
package com.evvalia.products.leafpunish.platform.commons.objects;

public enum PunishmentDurationType {

    SECONDS("s"),
    MINUTES("min"),
    HOURS("h"),
    DAYS("d"),
    MONTHS("m"),
    YEARS("y");

    private final String value;

    PunishmentDurationType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Appends the suffix directly to the number. For example, getResult(30) on MINUTES gives
     * "30min", and on MONTHS it gives "30m".
     */
    public String getResult(final int duration) {
        return duration + value;
    }
}
