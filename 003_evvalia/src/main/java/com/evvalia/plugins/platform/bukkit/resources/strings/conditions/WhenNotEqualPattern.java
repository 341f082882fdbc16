/*
 * Resolves <whennotequal="value">content</whennotequal="then"> tags: the then text replaces the
 * tag when content differs from value, case counting, and the content replaces it when they are
 * equal.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class WhenNotEqualPattern extends StringConditions {
    Pattern pattern = Pattern.compile("<whennotequal=\"(.*?)\">(.*?)</whennotequal=\"(.*?)\">");

    @Override
    public boolean canBeLoaded() {
        return true;
    }

    @Override
    public String process(Player player, String string) {
        Matcher matcher = pattern.matcher(string);

        while (matcher.find()) {
            String start = matcher.group(1);
            String end = matcher.group(3);
            String content = matcher.group(2);

            if (start.equalsIgnoreCase("empty") && content.isEmpty()) {
                // Value "empty" with empty content returns the then text at once, leaving later
                // tags untouched.
                return string.replace(matcher.group(), end);
            }

            // Example: value "a" and content "A" differ here, so the tag gives the then text.
            if (!start.equals(content)) {
                string = string.replace(matcher.group(), end);
            } else {
                string = string.replace(matcher.group(), content);
            }

        }

        return string;
    }

}
