/*
 * Resolves <whennot="value">content</whennot="then"> tags, comparing content with value ignoring
 * case: when they differ the tag becomes the then text, when equal it keeps the content.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class WhenNotPattern extends StringConditions {
    Pattern pattern = Pattern.compile("<whennot=\"(.*?)\">(.*?)</whennot=\"(.*?)\">");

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

            // With value "empty" and non-empty content this returns the then text at once,
            // skipping later tags; empty content falls through and, since "empty" differs from "",
            // also gives the then text.
            if (start.equalsIgnoreCase("empty") && !content.isEmpty()) {
                return string.replace(matcher.group(), end);
            }

            if (!start.equalsIgnoreCase(content)) {
                string = string.replace(matcher.group(), end);
            } else {
                string = string.replace(matcher.group(), content);
            }

        }

        return string;
    }

}
