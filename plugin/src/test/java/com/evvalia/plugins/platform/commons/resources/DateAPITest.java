package com.evvalia.plugins.platform.commons.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class DateAPITest {

    @Test
    void storedFormReadsBackAndJoinsDateAndTimeWithTheWordGiven() {
        DateAPI date = new DateAPI("05/03/2026 14:07:09");
        assertEquals("05/03/2026 14:07:09", date.getFormatted());
        assertEquals("05/03/2026 às 14:07:09", date.getFormatted("às"));
        assertEquals(new DateAPI().getFormatted().length(), date.getFormatted().length());
    }

    @Test
    void anEmptyStoredDateIsNoDateAndAValueInAnotherFormIsRefused() {
        assertEquals("", new DateAPI("").getFormatted());
        assertEquals("", new DateAPI(null).getFormatted("às"));
        assertThrows(DateTimeParseException.class, () -> new DateAPI("2026-03-05"));
    }
}
