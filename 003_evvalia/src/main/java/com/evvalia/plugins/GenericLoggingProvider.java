/*
 * Logging provider that writes every level to standard output as "[name] [Level] message", with
 * debug output always on.
 */
package com.evvalia.plugins;

import com.evvalia.plugins.loader.interfaces.LoggingProvider;

public class GenericLoggingProvider implements LoggingProvider {

    private final String name;

    /**
     * Uses a fixed default name in the prefix.
     */
    public GenericLoggingProvider() {
        name = "EvvaLia Generic";
    }

    public GenericLoggingProvider(String name) {
        this.name = name;
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    /**
     * Throws for any argument, including true, since the debug setting cannot change.
     */
    @Override
    public void setDebug(boolean debug) {
        throw new IllegalArgumentException("Debug is only 'true' for " + getClass().getSimpleName());
    }

    @Override
    public void severe(String message) {
        System.out.println("[" + name + "] [Severe] " + message);
    }

    @Override
    public void warning(String message) {
        System.out.println("[" + name + "] [Warning] " + message);
    }

    @Override
    public void info(String message) {
        System.out.println("[" + name + "] [Info] " + message);
    }

    @Override
    public void error(String message) {
        System.out.println("[" + name + "] [Error] " + message);
    }

    /**
     * The output is labelled [Warning], the same as warning's.
     */
    @Override
    public void warn(String message) {
        warning(message);
    }

    @Override
    public void debug(String message) {
        System.out.println("[" + name + "] [Debug] " + message);
    }

}
