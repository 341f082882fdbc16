/*
 * Expands <rainbow:N>text</rainbow> tags into a list of frame strings built by
 * RainbowAnimationGenerator. Output comes only through processToList, because process returns null
 * and canBeLoaded reports false.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.RainbowAnimationGenerator;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class RainbowPattern
                extends StringConditions {
	Pattern pattern = Pattern.compile("<rainbow:(\\d+)>(.*?)</rainbow>", Pattern.CASE_INSENSITIVE);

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
		Matcher matcher = this.pattern.matcher(string);
		while (matcher.find()) {
			// A digit run too long for an int makes parseInt throw.
			int frames = Integer.parseInt(matcher.group(1));
			String content = matcher.group(2);
			for (String line : RainbowAnimationGenerator.getRainbow(content, frames, false)) {
				// Each frame is a copy of the whole input with only the first occurrence of this
				// tag replaced literally. Other tags stay as written, so two tags give two
				// separate runs of frames.
				result.add(string.replaceFirst(Pattern.quote(matcher.group()), Matcher.quoteReplacement(line)));
			}
		}

		// Null, not an empty list, means no tag was found.
		return !result.isEmpty() ? result : null;
	}
}
