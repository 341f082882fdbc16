package com.evvalia.plugins.platform.bukkit.resources.strings;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Text helpers for Bukkit messages: colour codes (with "&#RRGGBB" hex colours), placeholders and
 * text conditions, lists, centred chat lines and numbers.
 */
public class StringUtils {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    /** Width of the chat box in pixels, and the pixel width of most characters. */
    private static final int CHAT_WIDTH = 154, CHAR_WIDTH = 6;

    /**
     * Applies placeholders and text conditions for the player, then, when colors is set, the
     * colour codes.
     */
    public static String replace(Player player, String text, boolean colors) {
        String result = StringConditions.applyConditions(player, text);
        return colors ? applyHex(result) : result;
    }

    public static String replaceBukkit(Player player, String text, boolean colors) {
        return replace(player, text, colors);
    }

    public static String applyPlaceholders(String text) {
        return StringConditions.applyConditions(null, text);
    }

    /**
     * Turns "&#RRGGBB" into Bukkit's hex colour form and "&" codes into colour codes.
     */
    public static String applyHex(String text) {
        if (text == null) return null;
        Matcher matcher = HEX.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("&x");
            for (char c : matcher.group(1).toCharArray()) hex.append('&').append(c);
            matcher.appendReplacement(buffer, hex.toString());
        }
        matcher.appendTail(buffer);
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    public static String stripColor(String text) {
        return ChatColor.stripColor(applyHex(text));
    }

    public static String getStringOfList(Collection<?> list) {
        return list.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    public static String getStringOfList(Object[] list) {
        return getStringOfList(Arrays.asList(list));
    }

    /**
     * Pads the message with spaces so that it shows in the middle of the chat box.
     */
    public static String getCentralize(String message) {
        String text = applyHex(message);
        int width = 0;
        boolean code = false, bold = false;
        for (char c : text.toCharArray()) {
            if (c == ChatColor.COLOR_CHAR) {
                code = true;
            } else if (code) {
                code = false;
                bold = c == 'l' || c == 'L' || (bold && !"0123456789abcdefABCDEFrR".contains(String.valueOf(c)));
            } else {
                width += charWidth(c) + (bold && c != ' ' ? 1 : 0);
            }
        }
        int spaces = Math.max(0, (CHAT_WIDTH - width / 2) / charWidth(' '));
        return " ".repeat(spaces) + text;
    }

    private static int charWidth(char c) {
        if ("!.,:;|i'".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" It[]\"*".indexOf(c) >= 0) return 4;
        if ("fk<>(){}".indexOf(c) >= 0) return 5;
        if (c == '@' || c == '~') return 7;
        return CHAR_WIDTH;
    }

    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    public static int countMatches(String text, String part) {
        if (text == null || part == null || part.isEmpty()) return 0;
        int count = 0;
        for (int index = text.indexOf(part); index >= 0; index = text.indexOf(part, index + part.length())) count++;
        return count;
    }
}
