/*
 * Unchecked exception for item building, carrying a message and optionally its cause.
 */
package com.evvalia.plugins.platform.bukkit.resources.items.exceptions;

public class ItemBuilderException extends RuntimeException {
	
	public ItemBuilderException(String message) {
		super(message);
	}

	public ItemBuilderException(String message, Throwable sourceException) {
		super(message, sourceException);
	}
}
