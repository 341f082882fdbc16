package com.evvalia.plugins.platform.commons.resources.strings;

/**
 * Platform-free hooks: each hook builds its value from the text alone. With id "user" and hook
 * "uuid" it matches {user_uuid}, %user_uuid%, {uuid} and %uuid%.
 */
public class StringHooks implements IStringHooks<Object> {

    private final String id;
    private final Hook[] hooks;

    public StringHooks(String id, Hook... hooks) {
        this.id = id;
        this.hooks = hooks;
    }

    /**
     * The player is not used; hooks here do not depend on one.
     */
    @Override
    public String process(Object player, String str) {
        return process(str);
    }

    @Override
    public String process(String str) {
        // Null input gives "".
        if (str == null) return "";

        try {
            for (Hook hook : hooks) {
                if (hook == null) continue;

                // The exact name first, then its lower- and upper-case forms. The hook gets the
                // whole string and is called once per form found; a null result leaves those
                // tokens in place.
                String[] names = {hook.getHook(), hook.getHook().toLowerCase(), hook.getHook().toUpperCase()};
                for (String name : names) {
                    String base = "{" + id + "_" + name + "}";
                    String baseAlt = "%" + id + "_" + name + "%";
                    String simple = "{" + name + "}";
                    String simpleAlt = "%" + name + "%";
                    if (!str.contains(base) && !str.contains(baseAlt) && !str.contains(simple) && !str.contains(simpleAlt))
                        continue;

                    String result = hook.getHookInterface().getResult(str);
                    if (result == null) continue;
                    str = str.replace(base, result).replace(baseAlt, result).replace(simple, result).replace(simpleAlt, result);
                }
            }
        } catch (Exception ignore) {
            // On any exception, str keeps the replacements made so far.
        }

        return str;
    }

    public static class Hook {

        private final String hook;
        private final HookInterface hookInterface;

        public Hook(String hook, HookInterface hookInterface) {
            this.hook = hook;
            this.hookInterface = hookInterface;
        }

        public String getHook() {
            return hook;
        }

        public HookInterface getHookInterface() {
            return hookInterface;
        }
    }

    /**
     * A null result means "leave the token untouched".
     */
    public interface HookInterface {

        String getResult(String message);
    }
}
