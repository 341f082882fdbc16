/*
 * Factory contract that builds a PluginLoader from a plugin object and its bootstrap.
 */
package com.evvalia.plugins.loader.interfaces;

import com.evvalia.plugins.PluginLoader;

public interface PluginLoaderInterface {
	
	PluginLoader<?> createInstance(Object plugin, LoaderBootstrap<?> loaderBootstrap);
	
}
