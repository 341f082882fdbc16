/*
 * Adapts a Placeholders handler to PlaceholderAPI's expansion type: the identifier, author,
 * version and each placeholder request are forwarded to the wrapped handler, which
 * Placeholders.register() passes in before registering this adapter.
 */
package com.evvalia.plugins.platform.bukkit.placeholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderConversor extends PlaceholderExpansion {

    public Placeholders leafplaceholders;

    public PlaceholderConversor(Placeholders placeholders) {
        this.leafplaceholders = placeholders;
    }

    @Override
    public @NotNull String getIdentifier() {
        return this.leafplaceholders.getIdentifier();
    }

    @Override
    public @NotNull String getAuthor() {
        return this.leafplaceholders.getAuthor();
    }

    @Override
    public @NotNull String getVersion() {
        return this.leafplaceholders.getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        String s = this.leafplaceholders.onPlaceholderRequest(player, identifier);
        // A null from the handler becomes the empty string, so this expansion never returns null.
        if (s == null || s.isEmpty()) return "";
        return s;
    }
}
