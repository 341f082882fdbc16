/*
 * Replaces each <center>text</center> span with the text StringUtils.getCentralize returns for it;
 * always registered.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class CentralizePattern extends StringConditions {
    /**
     * Lazy match, so <center>a</center> x <center>b</center> yields two spans rather than one.
     */
    Pattern pattern = Pattern.compile("<center>(.*?)</center>");

    @Override
    public boolean canBeLoaded() {
        return true;
    }

    @Override
    public String process(Player player, String string) {
        Matcher matcher = pattern.matcher(string);

        while (matcher.find()) {
            String message = matcher.group(1);

            String centralize = StringUtils.getCentralize(message);

            // replace swaps every copy of the full tag, while the matcher keeps scanning the
            // original string.
            string = string.replace(matcher.group(), centralize);
        }

        return string;
    }

}
