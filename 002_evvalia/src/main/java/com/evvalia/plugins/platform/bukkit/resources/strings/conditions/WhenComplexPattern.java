/*
 * Resolves <whencomplex="test":"other">content</whencomplex="hit"> tags by comparing test with the
 * content, ignoring case. A match yields the closing tag's text; otherwise the tag becomes the
 * second quoted value.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class WhenComplexPattern
                extends StringConditions {

	Pattern pattern = Pattern.compile("<whencomplex=\"(.*?)\":\"(.*?)\">(.*?)</whencomplex=\"(.*?)\">", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	/**
	 * Pattern: <whencomplex="text":"text"> text </whencomplex="text">
	 */
	@Override
	public String process(Player player, String string) {
		Matcher matcher = this.pattern.matcher(string);
		// The matcher reads the original input, while replace rewrites every identical copy of the
		// tag.
		while (matcher.find()) {
			String start = matcher.group(1);
			String result = matcher.group(2);
			String content = matcher.group(3);
			String end = matcher.group(4);
			// An empty test passes when the content is empty.
			if (start.equalsIgnoreCase("empty") && content.isEmpty()) {
				string = string.replace(matcher.group(), end);
				continue;
			}
			// For example, <whencomplex="yes":"no">YES</whencomplex="ok"> becomes ok, while
			// content maybe becomes no.
			if (start.equalsIgnoreCase(content)) {
				string = string.replace(matcher.group(), end);
				continue;
			}
			string = string.replace(matcher.group(), result);
		}
		return string;
	}
}
