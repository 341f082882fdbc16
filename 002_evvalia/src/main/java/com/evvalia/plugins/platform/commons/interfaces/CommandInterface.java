package com.evvalia.plugins.platform.commons.interfaces;

import java.util.List;

/**
 * What a command of any platform implements: its action, its own tab suggestions and the sender
 * of the call being run.
 *
 * @param <T> The platform's sender type.
 */
public interface CommandInterface<T> {

    /**
     * Runs the command for the platform's sender, which callers pass as the platform type T.
     */
    boolean onExecute(Object sender, String label, String[] args);

    List<String> tabComplete();

    T getSender();
}
