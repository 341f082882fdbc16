// Stand-in for the Bukkit API (not served here): only the members this project uses.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getBukkitVersion();

    String getVersion();

    int getPort();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    PluginManager getPluginManager();

    org.bukkit.scoreboard.ScoreboardManager getScoreboardManager();

    org.bukkit.plugin.messaging.Messenger getMessenger();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    boolean isPrimaryThread();

    void shutdown();

    PluginCommand getPluginCommand(String name);

    CommandMap getCommandMap();

    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title);

    org.bukkit.plugin.ServicesManager getServicesManager();

    org.bukkit.profile.PlayerProfile createPlayerProfile(UUID id);
}
