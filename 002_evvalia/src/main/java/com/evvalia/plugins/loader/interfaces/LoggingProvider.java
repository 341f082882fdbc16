/*
 * Logging contract with a debug flag and leveled message methods, including separate warning/warn
 * and severe/error methods.
 */
package com.evvalia.plugins.loader.interfaces;

public interface LoggingProvider{

    boolean isDebug();

    void setDebug(boolean debug);

    void severe(String object);
    void warning(String object);

    void info(String object);

    void error(String object);

    void warn(String object);

    void debug(String object);

}
