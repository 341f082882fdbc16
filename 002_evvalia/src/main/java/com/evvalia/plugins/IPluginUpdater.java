/*
 * Updater contract: latest and current version as strings, and an update call reporting success as
 * a boolean.
 */
package com.evvalia.plugins;

public interface IPluginUpdater {

    String getLastUpdate();

    String getCurrentVersion();

    boolean update();
}
