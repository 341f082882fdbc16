/*
 * Runs text through PlaceholderAPI and then through each registered condition pattern in turn,
 * each pattern's output feeding the next. loadConditions fills the shared static list by scanning
 * one fixed package for subclasses, so until it runs, applyConditions only resolves placeholders.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.ClassGetter;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class StringConditions {

    /**
     * Shared by every caller; patterns run in the order they were added while scanning.
     */
    private static final List<StringConditions> patterns = new ArrayList<>();

    public static String applyConditions(Player player, String str) {
        if (str == null || str.isEmpty()) return "";
        String returnStr = str;
        try {
            if (returnStr.contains("%"))
                returnStr = PlaceholderAPI.setPlaceholders(player, returnStr);
            for (StringConditions pattern : patterns) {
                returnStr = pattern.process(player, returnStr);
            }
        } catch (Exception ignore) {
            return str;
        }

        // A null left after the last pattern becomes an empty string.
        return returnStr == null ? "" : returnStr;
    }

    public static void loadConditions() {
        patterns.clear();

        for (Class<?> classes : ClassGetter.getClassesForPackage(EvvaLiaHolder.getInstance(), "com.evvalia.plugins.platform.bukkit.resources.strings.conditions")) {
            try {
                // Skips nested and anonymous classes, whose names contain '$', and anything that
                // is not a StringConditions subclass; newInstance needs an accessible no-argument
                // constructor.
                if (!classes.getName().contains("$") && StringConditions.class.isAssignableFrom(classes)) {
                    StringConditions condition = (StringConditions) classes.newInstance();
                    // Patterns whose canBeLoaded returns false are built but never registered.
                    if (!condition.canBeLoaded()) continue;
                    patterns.add(condition);
                }
            } catch (Exception ignore) {}
        }
    }

    public abstract boolean canBeLoaded();

    public abstract String process(Player player, String text);

    /**
     * Returning null means the pattern gives no multi-line expansion.
     */
    public List<String> processToList(Player player, String text) {
        return null; // Override if apply to multiline
    }

}
