/*
 * Unchecked exception carrying a message and, optionally, the cause behind it.
 */
package com.evvalia.plugins.loader.exception;

public class APINotLoadedException extends RuntimeException {
	public APINotLoadedException(final String message) {
		super(message);
	}
	
	public APINotLoadedException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
}
