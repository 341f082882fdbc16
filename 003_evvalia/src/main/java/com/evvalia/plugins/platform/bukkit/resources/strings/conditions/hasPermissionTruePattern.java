/*
 * Keeps the body of each <haspermission true="node">text</haspermission> tag when the player is op
 * with node "op" or holds the node, and removes the tag with its body otherwise.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionTruePattern extends StringConditions {
    Pattern pattern = Pattern.compile("<haspermission true=\"(.*?)\">(.*?)</haspermission>");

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

            if ((start.equalsIgnoreCase("op") && player.isOp()) || player.hasPermission(start)) {
                string = string.replace(matcher.group(), content);
                continue;
            }

            // Removal uses an empty string, so the surrounding text closes up with nothing left in
            // its place.
            string = string.replace(matcher.group(), "");
        }

        return string;
    }

}
