/*
 * Replaces each <center>...</center> tag with its inner text as returned by
 * StringUtils.getCentralize. Tags are matched case-insensitively and only within a single line.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class CentralizePattern
                extends StringConditions {

	Pattern pattern = Pattern.compile("<center>(.*?)</center>", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	@Override
	public String process(Player player, String string) {
		Matcher matcher = this.pattern.matcher(string);
		while (matcher.find()) {
			String message = matcher.group(1);
			String centralize = StringUtils.getCentralize(message);
			// The matcher keeps scanning the original input. replace swaps every copy of the
			// matched tag, so a repeated identical tag is handled on its first find.
			string = string.replace(matcher.group(), centralize);

		}
		return string;
	}
}
