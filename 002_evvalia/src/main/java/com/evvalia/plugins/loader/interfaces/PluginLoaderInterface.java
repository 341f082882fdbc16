/*
 * Factory contract that builds a PluginLoader from an instance object and a bootstrap.
 */
package com.evvalia.plugins.loader.interfaces;

import com.evvalia.plugins.PluginLoader;

public interface PluginLoaderInterface{

    PluginLoader<?> createInstance(Object instance, LoaderBootstrap<?> bootstrap);

}
