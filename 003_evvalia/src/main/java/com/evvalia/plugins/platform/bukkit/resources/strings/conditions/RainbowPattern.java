/*
 * Expands a <rainbow:N>text</rainbow> tag into a list of lines, one per frame from
 * RainbowAnimationGenerator. canBeLoaded returns false, so loadConditions never registers it and
 * it takes effect only through direct processToList calls.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.RainbowAnimationGenerator;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class RainbowPattern extends StringConditions {
    Pattern pattern = Pattern.compile("<rainbow:(\\d+)>(.*?)</rainbow>");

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

        while (matcher.find()) {
            // The regex allows only digits, but a number too large for int throws
            // NumberFormatException.
            int frames = Integer.parseInt(matcher.group(1));
            String content = matcher.group(2);

            for (String str : RainbowAnimationGenerator.getRainbow(content, frames, false)) {
                // Each frame copies the whole input with the first occurrence of the tag swapped
                // for that frame; quote and quoteReplacement keep regex and $ characters literal.
                result.add(string.replaceFirst(Pattern.quote(matcher.group()), Matcher.quoteReplacement(str)));
            }
        }

        // No tag found gives null, matching the base-class meaning of no expansion.
        return result.isEmpty() ? null : result;
    }

}
