/*
 * Shows the content of <haspermission true="perm">text</haspermission> tags to operators when the
 * name is op, or to players holding the named permission, and removes the tag for everyone else.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class hasPermissionTruePattern
                extends StringConditions {

	Pattern pattern = Pattern.compile("<haspermission true=\"(.*?)\">(.*?)</haspermission>", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	/**
	 * Pattern: <haspermission true="perm"> text </haspermission>
	 */
	@Override
	public String process(Player player, String string) {
		Matcher matcher = this.pattern.matcher(string);
		while (matcher.find()) {
			String start = matcher.group(1);
			String content = matcher.group(2);
			if (start.equalsIgnoreCase("op") && player.isOp() || player.hasPermission(start)) {
				string = string.replace(matcher.group(), content);
				continue;
			}
			// Unlike the fallback form, a failed check leaves nothing in place of the tag.
			string = string.replace(matcher.group(), "");
		}
		return string;
	}
}
