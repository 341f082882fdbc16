/*
 * Keeps the content of <haspermission false="perm">text</haspermission> tags for players who fail
 * the permission check and drops the tag otherwise. The player must be non-null, since its
 * permissions are read.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionFalsePattern
                extends StringConditions {

	Pattern pattern = Pattern.compile("<haspermission false=\"(.*?)\">(.*?)</haspermission>", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	/**
	 * Pattern: <haspermission false="perm"> text </haspermission>
	 */
	@Override
	public String process(Player player, String string) {
		Matcher matcher = this.pattern.matcher(string);
		while (matcher.find()) {
			String start = matcher.group(1);
			String content = matcher.group(2);
			// && binds tighter than ||. So the content is kept when the name is op and the player
			// is not an operator, or when the player lacks the named permission.
			if (start.equalsIgnoreCase("op") && !player.isOp() || !player.hasPermission(start)) {
				string = string.replace(matcher.group(), content);
				continue;
			}
			string = string.replace(matcher.group(), "");
		}
		return string;
	}
}
