package com.evvalia.core.utils.bukkit.command;

import com.evvalia.core.utils.bukkit.logging.BukkitPlugin;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers a Bukkit plugin's listeners and commands. A command listed in plugin.yml runs as its
 * executor; any other command is registered in the server's command map.
 */
public class BukkitPackageLoader extends PluginPackageLoader {

    public BukkitPackageLoader(BukkitPlugin<?> pluginLoader, Object instance) {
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
        BukkitPlugin<?> pluginLoader = (BukkitPlugin<?>) getPluginLoader();
        JavaPlugin plugin = (JavaPlugin) pluginLoader.getPluginInstance();
        if (Listener.class.isAssignableFrom(clazz)) {
            Bukkit.getPluginManager().registerEvents((Listener) clazz.getDeclaredConstructor().newInstance(), plugin);
            return;
        }
        BukkitCommand command;
        if (BukkitCommand.class.isAssignableFrom(clazz))
            command = (BukkitCommand) clazz.getDeclaredConstructor().newInstance();
        else if (UniversalCommand.class.isAssignableFrom(clazz))
            command = new UniversalCommandWrapper((UniversalCommand) clazz.getDeclaredConstructor().newInstance());
        else
            return;
        command.setPluginLoader(pluginLoader);
        PluginCommand pluginCommand = plugin.getCommand(command.getName());
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        } else {
            Bukkit.getServer().getCommandMap().register(plugin.getName().toLowerCase(), command);
        }
        pluginLoader.getCommands().add(command);
    }
}
