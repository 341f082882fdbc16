/*
 * Replaces named hook tokens in text with values computed per player, then runs the result through
 * StringConditions.applyConditions. For every hook it looks for four token shapes, {id_hook},
 * %id_hook%, {hook} and %hook%, first with the hook's own name and then with each alias plus the
 * lower- and upper-case name. When any shape is present it asks the hook's HookInterface for a
 * value and replaces all four shapes with it.
 */
package com.evvalia.plugins.platform.bukkit.resources.strings;

import com.evvalia.plugins.platform.commons.resources.strings.IStringHooks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class StringHooks implements IStringHooks<Player> {

    private final String id;
    /**
     * Order matters: each hook sees the string as already rewritten by earlier hooks, and null
     * entries are skipped.
     */
    private final Hook[] hooks;

    public StringHooks(String id, Hook... hooks) {
        this.id = id;
        this.hooks = hooks;
    }

    @Override
    public String process(String str) {
        // Hooks and condition patterns receive a null player on this path.
        return process(null, str);
    }

    @Override
    public String process(Player player, String str) {
        // Null gives an empty string; empty input still goes through hooks and conditions.
        if (str == null) return "";

        try {
            for (Hook hook : hooks) {
                if (hook != null) {
                    String simpleReplacer = "{" + id + "_" + hook.getHook() + "}";
                    String simpleReplacer2 = "%" + id + "_" + hook.getHook() + "%";
                    String simpleReplacer3 = "{" + hook.getHook() + "}";
                    String simpleReplacer4 = "%" + hook.getHook() + "%";
                    if (str.contains(simpleReplacer) || str.contains(simpleReplacer2) || str.contains(simpleReplacer3) || str.contains(simpleReplacer4)) {
                        // The whole current string is passed as the arguments, not just the
                        // matched token.
                        String result = hook.getHookInterface().getResult(player, str);
                        // A null result leaves the tokens in place and also skips this hook's
                        // alias pass, since continue moves on to the next hook.
                        if (result == null) continue;
                        str = str.replace(simpleReplacer, result).replace(simpleReplacer2, result).replace(simpleReplacer3, result).replace(simpleReplacer4, result);
                    }
                    // Copied so that adding the case variants leaves the hook's own alias list
                    // alone. Example: hook "Coins" under id "eco" also matches {eco_coins},
                    // %COINS% and %eco_COINS%.
                    List<String> allAliases = new ArrayList<>(hook.getAliases());
                    allAliases.add(hook.getHook().toLowerCase());
                    allAliases.add(hook.getHook().toUpperCase());
                    for (String alias : allAliases) {
                        simpleReplacer = "{" + id + "_" + alias + "}";
                        simpleReplacer2 = "%" + id + "_" + alias + "%";
                        simpleReplacer3 = "{" + alias + "}";
                        simpleReplacer4 = "%" + alias + "%";
                        if (!str.contains(simpleReplacer) && !str.contains(simpleReplacer2) && !str.contains(simpleReplacer3) && !str.contains(simpleReplacer4))
                            continue;
                        // Every alias that matches makes a fresh getResult call.
                        String result = hook.getHookInterface().getResult(player, str);
                        if (result == null) continue;
                        str = str.replace(simpleReplacer, result).replace(simpleReplacer2, result).replace(simpleReplacer3, result).replace(simpleReplacer4, result);
                    }
                }
            }

            // Conditions run after all hooks, so values produced by hooks can feed condition tags.
            str = StringConditions.applyConditions(player, str);
        } catch (Exception ignore) {}

        return str;
    }


    public String getId() {
        return id;
    }

    public Hook getHook(String hook) {
        // Searches main names only, ignoring case; aliases are not checked, and no match gives
        // null.
        return Arrays.stream(hooks).filter(h -> h != null && h.getHook().equalsIgnoreCase(hook)).findFirst().orElse(null);
    }

    public Hook[] getHooks() {
        return hooks;
    }

    public static class Hook {

        private final String hook;
        private final List<String> aliases;
        private final HookInterface hookInterface;

        public Hook(String hook, HookInterface hookInterface) {
            this.hook = hook;
            this.aliases = new ArrayList<>();
            this.hookInterface = hookInterface;
        }

        public Hook(String hook, List<String> aliases, HookInterface hookInterface) {
            this.hook = hook;
            // The given list is stored directly, so later changes by the caller affect matching.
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

    public interface HookInterface {

        String getResult(Player player, String arguments);

    }

}
