/*
 * Base for loaders that scan named packages and hand each class they find to load. Subclasses
 * decide how a package is scanned, using the kept plugin loader and instance.
 */
package com.evvalia.plugins.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;

public abstract class PluginPackageLoader {
	
	private final PluginLoader<?> pluginLoader;
	private final Object instance;
	
	public PluginPackageLoader(PluginLoader<?> pluginLoader, Object instance) {
		this.pluginLoader = pluginLoader;
		this.instance = instance;
	}
	
	public PluginLoader<?> getPluginLoader() {
		return pluginLoader;
	}
	
	public Object getInstance() {
		return instance;
	}
	
	public PluginConfig<?> getConfig() {
		return pluginLoader.getConfig("settings/commands.yml");
	}
	
	/**
	 * Packages load in the given order; passing none does nothing.
	 */
	public void loadPackages(String... packages) {
		for (String packageName : packages) loadPackage(packageName);
	}
	
	public abstract void loadPackage(String packageName);
	
	public abstract void load(Class<?> foundClass) throws Exception;
	
}
