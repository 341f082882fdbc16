package com.evvalia.plugins.database;

/**
 * The kinds of database a plugin can use. The config stores the constant's name.
 */
public enum DatabaseType {

    SQLite,
    MySQL;

    /**
     * Finds the type whose name matches, ignoring case.
     *
     * @param name the stored name
     * @return the matching type, or null when the name is null or unknown
     */
    public static DatabaseType getType(String name) {
        if (name == null) {
            return null;
        }

        for (DatabaseType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }

        return null;
    }
}
