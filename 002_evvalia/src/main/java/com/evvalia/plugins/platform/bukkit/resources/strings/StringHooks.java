/*
 * Replaces placeholder tokens in a message with per-player values from a set of named hooks that
 * share one id. Each hook answers to its name and its aliases, in four shapes: {id_name},
 * %id_name%, {name} and %name%. process walks the hooks in array order and asks a hook for a value
 * only when one of its tokens is present. Each rewritten string goes on to the next hook, so a
 * value that contains a later hook's token is replaced as well.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings;

import com.evvalia.plugins.platform.commons.resources.strings.IStringHooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class StringHooks
                implements IStringHooks<Player> {

	private final String id;
	private final Hook[] hooks;

	public StringHooks(String id, Hook... hooks) {
		this.id = id;
		this.hooks = hooks;
	}

	@Override
	public String process(String s) {
		// Runs with no player, so every hook receives null as the player.
		return process(null, s);
	}

	@Override
	public String process(Player player, String s) {
		// A null message yields an empty string rather than null.
		if (s == null) {
			return "";
		}

		try {
			for (Hook hook : hooks) {
				if (hook != null) {

					String mustNeedBase = "{" + id + "_" + hook.getHook() + "}";
					String mustNeedBaseAlt = "%" + id + "_" + hook.getHook() + "%";
					String mustNeedBaseHook = "{" + hook.getHook() + "}";
					String mustNeedBaseHookAlt = "%" + hook.getHook() + "%";
					if (s.contains(mustNeedBase) || s.contains(mustNeedBaseAlt) || s.contains(mustNeedBaseHook) || s.contains(mustNeedBaseHookAlt)) {

						// The hook receives the whole current message, not just the token; a null
						// result leaves the tokens unchanged.
						String result = hook.getHookInterface().getResult(player, s);
						if (result == null) {
							continue;
						}

						s = s.replace(mustNeedBase, result)
								.replace(mustNeedBaseAlt, result)
								.replace(mustNeedBaseHook, result)
								.replace(mustNeedBaseHookAlt, result);
					}

					// The alias list is copied so that the lower- and upper-case forms of the name
					// can be added without changing the hook's own list. For a hook named Coins,
					// {coins} and {COINS} also match.
					List<String> aliases = new ArrayList<>(hook.getAliases());
					aliases.add(hook.getHook().toLowerCase());
					aliases.add(hook.getHook().toUpperCase());
					for (String alias : aliases) {

						String base = "{" + id + "_" + alias + "}";
						String baseAlt = "%" + id + "_" + alias + "%";
						String baseHook = "{" + alias + "}";
						String baseHookAlt = "%" + alias + "%";

						if (s.contains(base) || s.contains(baseAlt) || s.contains(baseHook) || s.contains(baseHookAlt)) {

							String result = hook.getHookInterface().getResult(player, s);
							if (result == null) {
								continue;
							}

							s = s.replace(base, result)
									.replace(baseAlt, result)
									.replace(baseHook, result)
									.replace(baseHookAlt, result);
						}
					}
				}
			}

			return s;

		} catch (Exception exception) {
			return s;
		}
	}

	public String getId() {
		return this.id;
	}

	/**
	 * The lookup ignores case and returns the first match, or null when no hook matches.
	 */
	public Hook getHook(String value) {
		return Arrays.stream(this.hooks).filter(hook -> hook != null && hook.getHook().equalsIgnoreCase(value)).findFirst().orElse(null);
	}

	public Hook[] getHooks() {
		return this.hooks;
	}

	public static class Hook {

		private final String hook;
		private final List<String> aliases;
		private final HookInterface hookInterface;

		public Hook(String hook,
		            HookInterface hookInterface) {
			this.hook = hook;
			this.aliases = new ArrayList<>();
			this.hookInterface = hookInterface;
		}

		public Hook(String hook,
		            List<String> aliases,
		            HookInterface hookInterface) {
			this.hook = hook;
			this.aliases = aliases;
			this.hookInterface = hookInterface;
		}

		public String getHook() {
			return this.hook;
		}

		public List<String> getAliases() {
			return this.aliases;
		}

		public HookInterface getHookInterface() {
			return this.hookInterface;
		}
	}

	public interface HookInterface {

		String getResult(Player player, String message);
	}
}
