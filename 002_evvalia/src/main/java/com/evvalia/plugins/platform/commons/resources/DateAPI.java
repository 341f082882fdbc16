package com.evvalia.plugins.platform.commons.resources;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A date and time as the user database stores it, "dd/MM/yyyy HH:mm:ss", in the configured time
 * zone (the system's when none is set).
 */
public class DateAPI {

    public static String timeZone;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final LocalDateTime dateTime;

    /**
     * The current date and time.
     */
    public DateAPI() {
        this.dateTime = LocalDateTime.now(timeZone == null ? ZoneId.systemDefault() : ZoneId.of(timeZone));
    }

    /**
     * A date read back from its stored form. A missing or empty value (the user database stores ""
     * for a user with no date) is no date, and formats as "".
     */
    public DateAPI(String formatted) {
        this.dateTime = formatted == null || formatted.isEmpty() ? null : LocalDateTime.parse(formatted, STORED);
    }

    public String getFormatted() {
        return dateTime == null ? "" : dateTime.format(STORED);
    }

    /**
     * Date and time joined by a word, e.g. "01/02/2026 às 10:00:00".
     */
    public String getFormatted(String separator) {
        if (dateTime == null) return "";
        return dateTime.format(DATE) + " " + separator + " " + dateTime.format(TIME);
    }
}
