/*
 * Builds AbstractDatabase instances for a plugin, optionally of a chosen DatabaseType.
 */
package com.evvalia.plugins.database;

import com.evvalia.plugins.PluginLoader;

public interface IDatabaseManager {

    AbstractDatabase setup(PluginLoader<?> plugin);

    AbstractDatabase setup(PluginLoader<?> plugin, DatabaseType databaseType);
}
