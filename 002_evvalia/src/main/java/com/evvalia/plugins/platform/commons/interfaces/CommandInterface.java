package com.evvalia.plugins.platform.commons.interfaces;

import java.util.List;

/**
 * What a command of any platform implements: its action and its own tab suggestions.
 *
 * @param <T> The platform's sender type.
 */
public interface CommandInterface<T> {

    boolean onExecute(T sender, String label, String[] args);

    List<String> tabComplete();
}
