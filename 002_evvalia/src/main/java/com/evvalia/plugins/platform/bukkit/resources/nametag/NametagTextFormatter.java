/*
 * Turns nametag text into display form: format completes a profile with defaults, then sends
 * prefix, suffix and team color through placeholder replacement with StringUtils.replace and then
 * Utils.format, and prefixes additionally through Utils.normalizePrefixSpacing.
 */
package com.evvalia.plugins.platform.bukkit.resources.nametag;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import org.bukkit.entity.Player;

/**
 * Formats nametag text through the platform String utilities while exposing a small safe facade.
 *
 */
public final class NametagTextFormatter {

    private NametagTextFormatter() {
    }

    public static NametagProfile format(Player player, NametagProfile profile) {
        NametagProfile source = profile == null ? NametagProfile.defaults() : profile;
        NametagProfile complete = source.complete();
        // Team color is formatted with limitChars false, unlike prefix and suffix, and an unset
        // team color comes back as an empty string.
        return complete.toBuilder()
                .prefix(formatPrefix(player, complete.getPrefix(), true))
                .suffix(format(player, complete.getSuffix(), true))
                .teamColor(format(player, complete.getTeamColor(), false))
                .build();
    }

    public static String formatPrefix(Player player, String text, boolean limitChars) {
        return Utils.normalizePrefixSpacing(format(player, text, limitChars));
    }

    /**
     * Null text becomes empty; if StringUtils.replace throws anything, the text goes through
     * Utils.color instead and formatting continues.
     */
    public static String format(Player player, String text, boolean limitChars) {
        if (text == null) {
            return "";
        }

        try {
            text = StringUtils.replace(player, text, true);
        } catch (Throwable ignored) {
            text = Utils.color(text);
        }

        return Utils.format(text, limitChars);
    }
}
