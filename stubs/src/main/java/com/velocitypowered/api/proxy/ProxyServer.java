// Stand-in for the Velocity API (not served here): only the members this project uses.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {
    Optional<Player> getPlayer(UUID uuid);

    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();

    Collection<RegisteredServer> getAllServers();

    ConsoleCommandSource getConsoleCommandSource();

    CommandManager getCommandManager();

    EventManager getEventManager();

    Scheduler getScheduler();

    InetSocketAddress getBoundAddress();

    com.velocitypowered.api.plugin.PluginManager getPluginManager();

    void shutdown();

    void shutdown(com.evvalia.plugins.platform.commons.resources.kyori.text.Component reason);
}
