/*
 * Contract for a plugin bootstrap that gives name, version, plugin object and info, plus load,
 * enable, disable and reload hooks.
 */
package com.evvalia.plugins.loader.interfaces;

import com.evvalia.plugins.PluginInfo;

public interface LoaderBootstrap<T>{

    String getName();

    String getVersion();

    T getPlugin();

    void load();

    void enable();

    void disable();

    void reload();

    PluginInfo pluginInfo();
}
