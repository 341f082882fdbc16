package com.evvalia.plugins.platform.bukkit.resources.nametag;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Text and player helpers of the nametag packets.
 */
final class Utils {

    private Utils() {
    }

    /** Applies hex and '&' colour codes. */
    static String color(String text) {
        return StringUtils.applyHex(text);
    }

    /**
     * Cuts the text to the server's prefix/suffix limit when asked, never leaving a lone colour
     * sign at the end.
     */
    static String format(String text, boolean limitChars) {
        int limit = NametagCompatibility.getPrefixLimit();
        if (!limitChars || text.length() <= limit) return text;
        String cut = text.substring(0, limit);
        return cut.endsWith("§") ? cut.substring(0, limit - 1) : cut;
    }

    /** Keeps at most one space at the end of a prefix, the one that parts it from the name. */
    static String normalizePrefixSpacing(String prefix) {
        return prefix.replaceAll("\\s+$", " ");
    }

    static Collection<Player> getOnline() {
        return new ArrayList<>(Bukkit.getOnlinePlayers());
    }
}
