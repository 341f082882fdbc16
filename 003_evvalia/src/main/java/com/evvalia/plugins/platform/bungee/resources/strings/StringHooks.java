/*
 * Replaces placeholders in text with values produced by registered hooks, optionally for a given
 * player. For each hook, process checks four spellings of its name, then its aliases and the name
 * in lower and upper case. When one of them is present, the hook's callback supplies the
 * replacement text. Hooks run in array order, so a later hook sees the text already changed by
 * earlier ones.
 */
package com.evvalia.plugins.platform.bungee.resources.strings;

import com.evvalia.plugins.platform.commons.resources.strings.IStringHooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StringHooks implements IStringHooks<ProxiedPlayer> {

    /**
     * Prefix for the namespaced placeholder forms: id "eco" and hook "money" give "{eco_money}"
     * and "%eco_money%".
     */
    private final String id;
    private final Hook[] hooks;

    public StringHooks(String id, Hook... hooks) {
        this.id = id;
        this.hooks = hooks;
    }

    /**
     * Same as the player form with a null player, so callbacks must cope with a null player.
     */
    public String process(String s) {
        return process(null, s);
    }

    public String process(ProxiedPlayer player, String s) {
        // Null input gives an empty string, not null.
        if (s == null) return "";

        try {
            for (Hook hook : hooks) {
                if (hook == null) continue;

                // For id "eco" and hook "money" this checks "{eco_money}", "%eco_money%",
                // "{money}" and "%money%".
                String placeholderBase = "{" + id + "_" + hook.getHook() + "}",
                        placeholderBaseAlt = "%" + id + "_" + hook.getHook() + "%",
                        placeholderSimple = "{" + hook.getHook() + "}",
                        placeholderSimpleAlt = "%" + hook.getHook() + "%";

                if (s.contains(placeholderBase) || s.contains(placeholderBaseAlt) || s.contains(placeholderSimple) ||
                        s.contains(placeholderSimpleAlt)) {

                    // The callback receives the whole current text, not just the placeholder, and
                    // the result replaces all four forms at once.
                    String result = hook.getHookInterface().getResult(player, s);

                    // A null result leaves these placeholders untouched and moves on to the next
                    // hook, skipping that hook's aliases.
                    if (result == null) continue;

                    s = s.replace(placeholderBase, result)
                            .replace(placeholderBaseAlt, result)
                            .replace(placeholderSimple, result)
                            .replace(placeholderSimpleAlt, result);
                }

                // Copied so that the added case variants never change the hook's own alias list;
                // hook "Money" adds "money" and "MONEY".
                List<String> aliases = new ArrayList<>(hook.getAliases());

                aliases.add(hook.getHook().toLowerCase());
                aliases.add(hook.getHook().toUpperCase());

                for (String alias : aliases) {

                    String aliasPlaceholderBase = "{" + id + "_" + alias + "}",
                            aliasPlaceholderBaseAlt = "%" + id + "_" + alias + "%",
                            aliasPlaceholderSimple = "{" + alias + "}",
                            aliasPlaceholderSimpleAlt = "%" + alias + "%";

                    if (s.contains(aliasPlaceholderBase) || s.contains(aliasPlaceholderBaseAlt) ||
                            s.contains(aliasPlaceholderSimple) || s.contains(aliasPlaceholderSimpleAlt)) {

                        String result = hook.getHookInterface().getResult(player, s);

                        // Here a null result skips only this alias; the remaining aliases are
                        // still tried.
                        if (result == null) continue;

                        s = s.replace(aliasPlaceholderBase, result)
                                .replace(aliasPlaceholderBaseAlt, result)
                                .replace(aliasPlaceholderSimple, result)
                                .replace(aliasPlaceholderSimpleAlt, result);
                    }
                }
            }

            return s;
        } catch (Exception ignore) {}

        return s;
    }

    public String getId() {
        return id;
    }

    /**
     * Matches the main name ignoring case and skips null entries; aliases are not searched, and no
     * match gives null.
     */
    public Hook getHook(String value) {
        return Arrays.stream(hooks)
                .filter(hook -> hook != null && hook.getHook().equalsIgnoreCase(value))
                .findFirst()
                .orElse(null);
    }

    public Hook[] getHooks() {
        return hooks;
    }

    /**
     * Callback producing the replacement text; returning null means no replacement.
     */
    public interface HookInterface {
        String getResult(ProxiedPlayer player, String value);
    }

    public static class Hook {

        private final String hook;

        private final List<String> aliases;

        private final HookInterface hookInterface;

        /**
         * This form starts with an empty, mutable alias list.
         */
        public Hook(String hook, HookInterface hookInterface) {
            this.hook = hook;
            this.aliases = new ArrayList<>();
            this.hookInterface = hookInterface;
        }

        /**
         * The given list is stored as is and read on each process call, so later changes to it
         * take effect.
         */
        public Hook(String hook, List<String> aliases, HookInterface hookInterface) {
            this.hook = hook;
            this.aliases = aliases;
            this.hookInterface = hookInterface;
        }

        public String getHook() {
            return hook;
        }

        public List<String> getAliases() {
            return aliases;
        }

        public HookInterface getHookInterface() {
            return hookInterface;
        }
    }
}
