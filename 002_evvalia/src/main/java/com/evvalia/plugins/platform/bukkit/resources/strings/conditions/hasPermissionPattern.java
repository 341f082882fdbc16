/*
 * Replaces <haspermission="perm">text</haspermission="fallback"> tags with the inner text for
 * players who pass the check, or with the closing tag's fallback text otherwise. The player must
 * be non-null.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionPattern
                extends StringConditions {

	Pattern pattern = Pattern.compile("<haspermission=\"(.*?)\">(.*?)</haspermission=\"(.*?)\">", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	/**
	 * Pattern: <haspermission="perm"> text </haspermission="fallback">
	 */
	@Override
	public String process(Player player, String string) {
		Matcher matcher = this.pattern.matcher(string);
		while (matcher.find()) {
			String start = matcher.group(1);
			String content = matcher.group(2);
			String end = matcher.group(3);
			// The name op also gives operators the content; otherwise hasPermission decides, so a
			// player without perm sees the fallback.
			if (start.equalsIgnoreCase("op") && player.isOp() || player.hasPermission(start)) {
				string = string.replace(matcher.group(), content);
				continue;
			}
			string = string.replace(matcher.group(), end);
		}
		return string;
	}
}
