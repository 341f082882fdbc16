package com.evvalia.plugins.platform.commons.resources.strings;

/**
 * Replaces hook tokens in a text, for a given player or for none.
 *
 * @param <T> The platform's player type.
 */
public interface IStringHooks<T> {

    String process(String str);

    String process(T player, String str);
}
