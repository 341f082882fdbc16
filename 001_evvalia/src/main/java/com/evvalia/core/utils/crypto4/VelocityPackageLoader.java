package com.evvalia.core.utils.crypto4;

import com.evvalia.core.utils.velocity.command.VelocityUniversalCommand;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.velocity.command.VelocityCommand;
import com.velocitypowered.api.proxy.ProxyServer;

/**
 * Registers a Velocity plugin's commands and listeners, the twin of the Bukkit and BungeeCord
 * package loaders. Velocity listeners are plain objects with subscribed methods, so a class that
 * is no command is registered as a listener.
 */
public class VelocityPackageLoader extends PluginPackageLoader {

    public VelocityPackageLoader(AbstractVelocityLoader<?> pluginLoader, Object instance) {
        super(pluginLoader, instance);
    }

    @Override
    public void loadPackage(String packageName) {
        for (Class<?> clazz : getPluginLoader().getPluginClassLoader().getClasses(packageName)) {
            try {
                load(clazz);
            } catch (Exception e) {
                getPluginLoader().getLoggingProvider().severe("Could not load " + clazz.getSimpleName() + ": " + e);
            }
        }
    }

    @Override
    public void load(Class<?> clazz) throws Exception {
        AbstractVelocityLoader<?> pluginLoader = (AbstractVelocityLoader<?>) getPluginLoader();
        ProxyServer proxy = pluginLoader.getProxyServer();
        VelocityCommand command;
        if (VelocityCommand.class.isAssignableFrom(clazz))
            command = (VelocityCommand) clazz.getDeclaredConstructor().newInstance();
        else if (UniversalCommand.class.isAssignableFrom(clazz))
            command = new VelocityUniversalCommand((UniversalCommand) clazz.getDeclaredConstructor().newInstance());
        else {
            proxy.getEventManager().register(pluginLoader.getPlatformPlugin(), clazz.getDeclaredConstructor().newInstance());
            return;
        }
        command.setPluginLoader(pluginLoader);
        proxy.getCommandManager().register(command.getName(), command, command.getCommandAliases().toArray(new String[0]));
        pluginLoader.getCommands().add(command);
    }
}
