package com.evvalia.plugins.database;

/**
 * Failure of a database operation. Unchecked, so AbstractDatabase.close() can be called without a
 * try block.
 */
public class DatabaseException extends RuntimeException {
}
