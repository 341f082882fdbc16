/*
 * Keeps the body of each <haspermission false="node">text</haspermission> tag when the player
 * lacks the node and removes the whole tag otherwise.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionFalsePattern extends StringConditions {
    Pattern pattern = Pattern.compile("<haspermission false=\"(.*?)\">(.*?)</haspermission>");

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

            // For node "op" a non-op keeps the text, while for an op the result rests on
            // hasPermission("op") alone.
            if ((start.equalsIgnoreCase("op") && !player.isOp()) || !player.hasPermission(start)) {
                string = string.replace(matcher.group(), content);
                continue;
            }

            string = string.replace(matcher.group(), "");
        }

        return string;
    }

}
