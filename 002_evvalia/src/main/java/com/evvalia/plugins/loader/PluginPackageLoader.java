/*
 * Base for loaders that take package names and load classes from them, keeping a plugin loader and
 * an instance object for subclasses to use. loadPackages passes each given name, in order, to the
 * abstract loadPackage, and load is handed one class at a time and may throw.
 */
package com.evvalia.plugins.loader;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;

public abstract class PluginPackageLoader{

    private final PluginLoader<?> pluginLoader;
    private final Object instance;

    public PluginPackageLoader(PluginLoader<?> pluginLoader, Object instance){
        this.pluginLoader = pluginLoader;
        this.instance = instance;
    }

    public PluginLoader<?> getPluginLoader(){
        return pluginLoader;
    }

    public Object getInstance(){
        return instance;
    }

    /**
     * Reads the fixed settings/commands.yml path through the plugin loader on every call.
     */
    public PluginConfig<?> getConfig(){
        return this.pluginLoader.getConfig("settings/commands.yml");
    }

    public void loadPackages(String... packages){
        for(String packageName : packages)
            loadPackage(packageName);
    }

    public abstract void loadPackage(String packageName);

    public abstract void load(Class<?> clazz) throws Exception;

}
