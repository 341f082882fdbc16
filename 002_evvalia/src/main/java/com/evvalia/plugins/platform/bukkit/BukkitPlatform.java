/*
 * Adapts Bukkit server calls to the shared IServerPlatform contract. Lookups by UUID or name go
 * through PlatformPlayer.of, and raw objects are wrapped as BukkitPlayer. The online player count
 * fills text placeholders, and console commands are dispatched. getPlayers branches on
 * PluginPlatform.isSpigot: it wraps Bukkit players in that case and proxy players through
 * BungeePlayer otherwise.
 */
package com.evvalia.plugins.platform.bukkit;

import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.resources.player.BukkitPlayer;
import com.evvalia.plugins.platform.bungee.resources.player.BungeePlayer;
import com.evvalia.plugins.platform.commons.IServerPlatform;
import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BukkitPlatform implements IServerPlatform{

    @Override
    public PlatformPlayer<?> getPlayer(UUID uniqueId){
        return PlatformPlayer.of(Bukkit.getPlayer(uniqueId));
    }

    @Override
    public PlatformPlayer<?> getPlayer(String name){
        return PlatformPlayer.of(Bukkit.getPlayer(name));
    }

    @Override
    public PlatformPlayer<?> buildPlatformPlayer(Object object){
        if(object == null)
            return null;
        // Any non-null argument must be a Bukkit Player; any other type fails here with
        // ClassCastException.
        Player player = (Player) object;
        return new BukkitPlayer(player);
    }

    @Override
    public List<PlatformPlayer<?>> getPlayers(){
        List<PlatformPlayer<?>> players = new ArrayList<>();
        // Bukkit's online players are read only on Spigot; otherwise the proxy's player list is
        // used.
        if(PluginPlatform.isSpigot()){
            for(Player ps : Bukkit.getOnlinePlayers())
                players.add(new BukkitPlayer(ps));
        }else{
            for(ProxiedPlayer proxiedPlayer : ProxyServer.getInstance().getPlayers())
                players.add(new BungeePlayer(proxiedPlayer));
        }
        return players;
    }

    @Override
    public String applyPlaceholders(String text){
        if(text == null || text.isEmpty())
            return "";

        // All three placeholders get the same count: with 5 players online, "%online% here"
        // becomes "5 here".
        String playersOnline = String.valueOf(Bukkit.getOnlinePlayers().size());

        text = text.replace("%players%", playersOnline)
                .replace("%server_online%", playersOnline)
                .replace("%online%", playersOnline);
        return text;
    }

    @Override
    public void runConsoleCommands(List<String> commands){
        if(commands == null || commands.isEmpty())
            return;

        // Commands run in list order as the console sender, and each dispatch result is ignored.
        for(String command : commands)
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }
}
