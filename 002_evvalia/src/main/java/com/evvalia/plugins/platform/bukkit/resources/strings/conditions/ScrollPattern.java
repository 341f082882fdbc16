/*
 * Turns the first <scroll:side>text</scroll> tag in a message into a list of frames that reveal
 * the text one character at a time. process returns null and canBeLoaded reports false, so only
 * processToList produces output.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class ScrollPattern
        extends StringConditions {
    private static final Pattern pattern = Pattern.compile("<scroll:(.*?)>(.*?)</scroll>", Pattern.CASE_INSENSITIVE);

    private static List<String> generateScrollLines(Matcher matcher, String text, String target, boolean reverse) {
        List<String> scrollLines = new ArrayList<>();

        int length = target.length();
        // Builds prefixes of length 1 to n. Content abc gives a, ab, abc, and empty content gives
        // no frames at all.
        for (int i = 1; i <= length; i++) {
            String modifiedLine = target.substring(0, i);
            String result = text.replace(matcher.group(), modifiedLine);
            scrollLines.add(result);
        }

        // Reversing makes the text shrink instead: abc, ab, a.
        if (reverse) {
            Collections.reverse(scrollLines);
        }

        return scrollLines;
    }

    @Override
    public boolean canBeLoaded() {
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

		// Only the first tag is used; with no tag the list is empty rather than null.
		if (matcher.find()) {
			String side = matcher.group(1);
			String content = matcher.group(2);
			// A side of left, in any case, reverses the order; any other side keeps the text
			// growing.
			result.addAll(generateScrollLines(matcher, string, content, side.equalsIgnoreCase("left")));
		}

        return result;
    }
}
