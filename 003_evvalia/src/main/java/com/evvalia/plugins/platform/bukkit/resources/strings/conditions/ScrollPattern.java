package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * This class handles the transformation of text in the format "<scroll:left/right>text</scroll>"
 * into a series of strings representing a scrolling effect. It matches the pattern, extracts the
 * specified text, and generates a sequence of lines that simulate scrolling either to the left or right
 * based on the direction given in the <scroll> tag.
 */
public class ScrollPattern extends StringConditions {
    // Regex pattern to match the <scroll:left/right>text</scroll> structure.
    private static final Pattern pattern = Pattern.compile("<scroll:(.*?)>(.*?)</scroll>");

    /**
     * Generates a list of lines representing a scrolling effect based on the provided parameters.
     * The method replaces the matched pattern in the original string with portions of the target text
     * to simulate scrolling either from left to right or right to left.
     *
     * @param matcher      The Matcher object containing the matched <scroll:...> tag.
     * @param str          The original string containing the <scroll:...> tag.
     * @param target       The target text to be animated or scrolled.
     * @param shouldInvert Determines the scrolling direction: false for rightward, true for leftward scrolling.
     * @return A list of strings representing each step in the scrolling animation.
     */
    private static List<String> generateScrollLines(Matcher matcher, String str, String target, boolean shouldInvert) {
        List<String> scrollLines = new ArrayList<>();
        int targetLength = target.length();

        // Example: target "abc" gives lines with "a", "ab", "abc", and left reverses them to
        // "abc", "ab", "a". An empty target gives no lines.
        for (int i = 1; i <= targetLength; i++) {
            // Creates a modified line by progressively revealing more characters from the target text.
            String modifiedLine = target.substring(0, i);
            // Replaces the <scroll:...> tag in the original line with the modified line.
            String result = str.replace(matcher.group(), modifiedLine);
            scrollLines.add(result);
        }

        // If leftward scrolling is requested, reverse the order of the animation steps.
        if (shouldInvert)
            Collections.reverse(scrollLines);

        return scrollLines;
    }

    @Override
    public boolean canBeLoaded() {
        // Skipped by loadConditions, and process returns null.
        return false;
    }

    @Override
    public String process(Player player, String string) {
        return null;
    }

    @Override
    public List<String> processToList(Player player, String string) {
        List<String> result = new ArrayList<>();
        Matcher matcher = pattern.matcher(string);

        // Only the first <scroll:…> tag is handled. With no tag the list is empty, not null.
        if (matcher.find()) {
            String side = matcher.group(1);
            String content = matcher.group(2);

            // Any side other than "left", ignoring case, scrolls right.
            result.addAll(generateScrollLines(matcher, string, content, side.equalsIgnoreCase("left")));
        }

        return result;
    }

}
