/*
 * Resolves <whencomplex="value":"else">content</whencomplex="then"> tags. When content equals
 * value ignoring case, or value is "empty" and content is empty, the tag becomes the then text;
 * otherwise it becomes the else text. Each tag found is handled in turn.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class WhenComplexPattern extends StringConditions {
    Pattern pattern = Pattern.compile("<whencomplex=\"(.*?)\":\"(.*?)\">(.*?)</whencomplex=\"(.*?)\">");

    @Override
    public boolean canBeLoaded() {
        return true;
    }

    @Override
    public String process(Player player, String string) {
        Matcher matcher = pattern.matcher(string);

        while (matcher.find()) {
            String start = matcher.group(1);
            String result = matcher.group(2);
            String content = matcher.group(3);
            String end = matcher.group(4);

            // Start "empty" passes when the content is empty.
            if (start.equalsIgnoreCase("empty") && content.isEmpty()) {
                string = string.replace(matcher.group(), end);
                continue;
            }

            // Example: <whencomplex="vip":"no">VIP</whencomplex="yes"> becomes yes, while content
            // member would give no.
            if (start.equalsIgnoreCase(content)) {
                string = string.replace(matcher.group(), end);
            } else {
                string = string.replace(matcher.group(), result);
            }

        }

        return string;
    }

}
