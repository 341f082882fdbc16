/*
 * Logging contract with a switchable debug flag and one method per message level.
 */
package com.evvalia.plugins.loader.interfaces;

public interface LoggingProvider {
	boolean isDebug();
	
	void setDebug(boolean debug);
	
	void severe(String message);
	
	void warning(String message);
	
	void info(String message);
	
	void error(String message);
	
	void warn(String message);
	
	void debug(String message);
}
