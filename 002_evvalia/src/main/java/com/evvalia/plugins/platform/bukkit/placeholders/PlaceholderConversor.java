/*
 * Adapts a Placeholders object to PlaceholderAPI's expansion type, forwarding identifier, author
 * and version to it. A request for a player who is online and resolvable to a Player goes to the
 * Player overload; every other request goes to the OfflinePlayer overload. Both paths turn a null
 * or empty result into "".
 */
package com.evvalia.plugins.platform.bukkit.placeholders;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderConversor extends PlaceholderExpansion {

    /**
     * The wrapped placeholder source; every lookup and metadata call reads it.
     */
    public Placeholders leafplaceholders;

    public PlaceholderConversor(Placeholders leafplaceholders) {
        this.leafplaceholders = leafplaceholders;
    }

    @Override
    public @NotNull String getIdentifier() {
        return leafplaceholders.getIdentifier();
    }

    @Override
    public @NotNull String getAuthor() {
        return leafplaceholders.getAuthor();
    }

    @Override
    public @NotNull String getVersion() {
        return leafplaceholders.getVersion();
    }

    @Override
    public String onRequest(final OfflinePlayer p, @NotNull final String identifier) {
        // A null player, an offline one, or one Bukkit can't resolve by UUID falls through to the
        // offline lookup below.
        if (p != null && p.isOnline()) {
            final Player onlineP = Bukkit.getPlayer(p.getUniqueId());
            if (onlineP != null)
                return onPlaceholderRequest(onlineP, identifier);
        }

        final String result = this.leafplaceholders.onPlaceholderRequest(p, identifier);

        if (result != null && !result.isEmpty())
            return result;

        return "";
    }

    @Override
    public String onPlaceholderRequest(final Player p, @NotNull final String identifier) {
        final String result = this.leafplaceholders.onPlaceholderRequest(p, identifier);

        return (result != null && !result.isEmpty()) ? result : "";
    }
}
