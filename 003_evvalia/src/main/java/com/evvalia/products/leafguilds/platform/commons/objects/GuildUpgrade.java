/*
 * Immutable record that links a guild id to an author and a date string, all set once in the
 * constructor.
 */
package com.evvalia.products.leafguilds.platform.commons.objects;

public class GuildUpgrade {
    /**
     * Guild id, read through getGuildId.
     */
    private final String guild;
    private final String author;
    private final String date;

    public GuildUpgrade(String guild, String author, String date) {
        this.guild = guild;
        this.author = author;
        this.date = date;
    }

    public String getGuildId() {
        return guild;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }
}
