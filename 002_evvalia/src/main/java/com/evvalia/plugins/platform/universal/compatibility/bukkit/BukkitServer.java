/*
 * Adapts the Bukkit server to IUniversalServer by wrapping each Bukkit Player in a
 * BukkitUniversalPlayer. Player lookups, placeholder counts and console commands all go through
 * the static Bukkit API.
 */
package com.evvalia.plugins.platform.universal.compatibility.bukkit;

import com.evvalia.plugins.platform.universal.IUniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bukkit.player.BukkitUniversalPlayer;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BukkitServer implements IUniversalServer {
    @Override
    public UniversalPlayer<?> getPlayer(UUID uniqueId) {
        return UniversalPlayer.of(Bukkit.getPlayer(uniqueId));
    }

    @Override
    public UniversalPlayer<?> getPlayer(String name) {
        return UniversalPlayer.of(Bukkit.getPlayer(name));
    }

    @Override
    public UniversalPlayer<?> buildUniversalPlayer(Object object) {
        // A null argument returns null instead of a wrapper, and any other object must be a Bukkit
        // Player for the cast to succeed.
        if (object == null) return null;
        Player player = (Player) object;
        return new BukkitUniversalPlayer(player);
    }

    @Override
    public List<UniversalPlayer<?>> getPlayers() {
        List<UniversalPlayer<?>> players = new ArrayList<UniversalPlayer<?>>();
        // Every call builds a new list of new wrappers, so changing the returned list does not
        // touch the server's player collection.
        for (Player ps : Bukkit.getOnlinePlayers()) {
            players.add(new BukkitUniversalPlayer(ps));
        }
        return players;
    }

    @Override
    public String applyPlaceholders(String text) {
        // Null or empty input gives an empty string, so callers never get null back.
        if (text == null || text.isEmpty()) return "";

        String playersOnline = String.valueOf(Bukkit.getOnlinePlayers().size());
        // All three tokens get the same count: with 12 players online, "Online: %online%" becomes
        // "Online: 12".
        text = text.replace("%players%", playersOnline).
                replace("%server_online%", playersOnline).
                replace("%online%", playersOnline);

        return text;
    }

    @Override
    public void runConsoleCommands(List<String> commands) {
        if (commands == null || commands.isEmpty()) return;
        for (String command : commands) {
            // Commands are dispatched one by one, in list order, as the console sender.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }
    }
}
