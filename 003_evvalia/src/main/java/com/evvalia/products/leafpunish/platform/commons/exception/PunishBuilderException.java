/*
 * Unchecked exception for punishment-building failures, with or without a wrapped cause.
 */
package com.evvalia.products.leafpunish.platform.commons.exception;

public class PunishBuilderException extends RuntimeException {
    public PunishBuilderException(String message) {
        super(message);
    }

    public PunishBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
