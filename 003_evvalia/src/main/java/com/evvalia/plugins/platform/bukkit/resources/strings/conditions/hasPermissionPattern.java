/*
 * Resolves <haspermission="node">granted</haspermission="denied"> tags to the granted text when
 * the player is op with node "op" or holds the node, and to the denied text otherwise.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionPattern extends StringConditions {
    Pattern pattern = Pattern.compile("<haspermission=\"(.*?)\">(.*?)</haspermission=\"(.*?)\">");

    @Override
    public boolean canBeLoaded() {
        return true;
    }

    @Override
    public String process(Player player, String string) {
        Matcher matcher = pattern.matcher(string);

        while (matcher.find()) {
            String start = matcher.group(1);
            String content = matcher.group(2);
            String end = matcher.group(3);

            // Example: <haspermission="fly">Can fly</haspermission="No fly"> shows Can fly only to
            // players with the fly permission.
            if ((start.equalsIgnoreCase("op") && player.isOp()) || player.hasPermission(start)) {
                string = string.replace(matcher.group(), content);
                continue;
            }

            string = string.replace(matcher.group(), end);
        }

        return string;
    }

}
