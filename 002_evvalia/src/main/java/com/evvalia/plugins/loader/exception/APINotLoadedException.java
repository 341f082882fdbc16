/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.evvalia.plugins.loader.exception;

public class APINotLoadedException extends RuntimeException{

    public APINotLoadedException(String message){
        super(message);
    }

    public APINotLoadedException(String message, Throwable cause){
        super(message, cause);
    }
}
