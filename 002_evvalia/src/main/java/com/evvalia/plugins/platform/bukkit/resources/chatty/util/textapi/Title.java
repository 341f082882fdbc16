package com.evvalia.plugins.platform.bukkit.resources.chatty.util.textapi;

import com.evvalia.plugins.platform.bukkit.resources.xseries.messages.Titles;

import org.bukkit.entity.Player;

/**
 * A title and subtitle with their fade-in, stay and fade-out times in ticks.
 * Sending is done by {@link Titles}, which handles the server version.
 */
public class Title {

    private final String title;
    private final String subtitle;
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        this.title = title;
        this.subtitle = subtitle;
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public void send(Player player) {
        Titles.sendTitle(player, fadeIn, stay, fadeOut, title, subtitle);
    }
}
