/*
 * Evaluates <when var equals then else>inner</when> tags and replaces each one with text chosen by
 * comparing the variable's value to the equals expression. Attributes are parsed into a map. The
 * variable and the chosen text go through PlaceholderAPI when they contain a percent sign, and
 * evaluateComparison applies any operator prefix. appendReplacement rebuilds the output so that
 * each tag is replaced at its own position.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings.conditions;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class WhenEasyPattern
                extends StringConditions {

	/**
	 * Attribute text may hold quoted values that contain > characters. DOTALL lets inner content
	 * span lines, and the lazy match ends at the nearest </when>.
	 */
	private static final Pattern WHEN_TAG = Pattern.compile("(?i)<when\\s+((?:\"[^\"]*\"|[^\">])*)>(.*?)</when\\s*>", Pattern.DOTALL);
	private static final Pattern ATTR_PAIR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	@Override
	public boolean canBeLoaded() {
		return true;
	}

	@Override
	public String process(Player player, String string) {
		Matcher matcher = WHEN_TAG.matcher(string);
		StringBuffer sb = new StringBuffer();

		while (matcher.find()) {
			String attrsText = matcher.group(1);
			String innerContent = matcher.group(2) != null ? matcher.group(2) : "";
			Map<String, String> attrs = parseAttributes(attrsText);
			String varExpr = attrs.get("var");
			String compare = attrs.get("equals");

			// A tag without var or equals is removed entirely.
			if (varExpr == null || compare == null) {

				matcher.appendReplacement(sb, Matcher.quoteReplacement(""));
				continue;
			}

			String varValue = resolvePlaceholderIfPossible(player, varExpr);

			String thenPart = attrs.get("then");
			// Without a then attribute, a match yields the inner content if it is not blank, or
			// otherwise the variable's own value.
			if (thenPart == null) {

				if (!innerContent.trim().isEmpty()) {
					thenPart = innerContent;
				} else {

					thenPart = varValue != null ? varValue : "";
				}
			}

			String elsePart = attrs.get("else");

			boolean match = evaluateComparison(varValue, compare);

			String replacement;
			if (match) {
				replacement = thenPart;
			} else {

				if (elsePart != null) {
					replacement = elsePart;
				} else {

					// On a miss with no else attribute, a tag that uses inner content prints the
					// variable value. For example, equals="vip" with a value of member prints
					// member.
					if (!innerContent.trim().isEmpty() && attrs.get("then") == null) {

						replacement = varValue != null ? varValue : "";
					} else {
						replacement = "";
					}
				}
			}

			// The chosen text is resolved a second time, so then and else values may themselves
			// hold placeholders.
			replacement = resolvePlaceholderIfPossible(player, replacement);

			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private Map<String, String> parseAttributes(String attrsText) {
		Map<String, String> map = new HashMap<>();
		Matcher m = ATTR_PAIR.matcher(attrsText);
		while (m.find()) {
			// Names are lowercased, so VAR= also works; a repeated name keeps its last value.
			map.put(m.group(1).toLowerCase(), m.group(2));
		}
		return map;
	}

	private boolean evaluateComparison(String varValue, String compare) {

		if (compare == null)
			return false;
		compare = compare.trim();

		// Two-character operators are tested before > and <. So equals=">=10" with a value of 12
		// computes 12 >= 10, which is true, instead of reading the right side as =10.
		if (compare.equalsIgnoreCase("empty")) {
			return varValue == null || varValue.isEmpty();
		}
		if (compare.equalsIgnoreCase("!empty")) {
			return varValue != null && !varValue.isEmpty();
		}

		if (compare.startsWith("!=")) {
			String right = compare.substring(2);
			return !safeEquals(varValue, right);
		}
		if (compare.startsWith(">=")) {
			String right = compare.substring(2);
			return compareAsDouble(varValue, right, (a, b) -> a >= b);
		}
		if (compare.startsWith("<=")) {
			String right = compare.substring(2);
			return compareAsDouble(varValue, right, (a, b) -> a <= b);
		}
		if (compare.startsWith(">")) {
			String right = compare.substring(1);
			return compareAsDouble(varValue, right, (a, b) -> a > b);
		}
		if (compare.startsWith("<")) {
			String right = compare.substring(1);
			return compareAsDouble(varValue, right, (a, b) -> a < b);
		}
		if (compare.startsWith("==")) {
			String right = compare.substring(2);
			return safeEquals(varValue, right);
		}

		// With no operator, the check is an exact, case-sensitive string match; the right side
		// after != or == is not trimmed.
		return safeEquals(varValue, compare);
	}

	private boolean safeEquals(String a, String b) {
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;
		return a.equals(b);
	}

	private boolean compareAsDouble(String left, String right, DoubleComparator comp) {
		// A null or non-numeric side makes every numeric comparison false.
		if (left == null)
			return false;
		try {
			double a = Double.parseDouble(left.trim());
			double b = Double.parseDouble(right.trim());
			return comp.apply(a, b);
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	private String resolvePlaceholderIfPossible(Player player, String expr) {
		if (expr == null)
			return null;

		if (!expr.contains("%")) {
			return expr;
		}

		try {
			return PlaceholderAPI.setPlaceholders(player, expr);
		} catch (Throwable ignored) {

			if (expr.startsWith("%") && expr.endsWith("%") && expr.length() > 2) {
				return expr.substring(1, expr.length() - 1);
			}
			return expr;
		}
	}

	private interface DoubleComparator {

		boolean apply(double a, double b);
	}
}
