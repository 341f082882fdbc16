/*
 * Adapts the BungeeCord proxy to IUniversalServer. Lookups query the ProxyServer singleton and
 * pass through buildUniversalPlayer, which wraps ProxiedPlayer objects as BungeeUniversalPlayer.
 * Placeholders use the proxy-wide online count, and commands run through the plugin manager as the
 * proxy console.
 */
package com.evvalia.plugins.platform.universal.compatibility.bungee;

import com.evvalia.plugins.platform.universal.IUniversalServer;
import com.evvalia.plugins.platform.universal.compatibility.bungee.player.BungeeUniversalPlayer;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeServer implements IUniversalServer {
    @Override
    public UniversalPlayer<?> getPlayer(UUID uniqueId) {
        // A null id returns null without asking the proxy. A player that is not found also reaches
        // buildUniversalPlayer as null and comes back as null.
        if (uniqueId == null)
            return null;

        return buildUniversalPlayer(ProxyServer.getInstance().getPlayer(uniqueId));
    }

    @Override
    public UniversalPlayer<?> getPlayer(String name) {
        if (name == null)
            return null;

        return buildUniversalPlayer(ProxyServer.getInstance().getPlayer(name));
    }

    @Override
    public UniversalPlayer<?> buildUniversalPlayer(Object object) {
        // Null maps to null, and any other object must be a ProxiedPlayer for the cast to succeed.
        if (object == null)
            return null;

        ProxiedPlayer proxiedPlayer = (ProxiedPlayer) object;
        return new BungeeUniversalPlayer(proxiedPlayer);
    }

    @Override
    public List<UniversalPlayer<?>> getPlayers() {
        List<UniversalPlayer<?>> players = new ArrayList<UniversalPlayer<?>>();
        for (ProxiedPlayer proxiedPlayer : ProxyServer.getInstance().getPlayers()) {
            players.add(new BungeeUniversalPlayer(proxiedPlayer));
        }
        return players;
    }

    @Override
    public String applyPlaceholders(String text) {
        // Null or empty input gives "" rather than null.
        if (text == null || text.isEmpty()) return "";

        // getOnlineCount counts players on the whole proxy, not on one backend server: with 40
        // players connected, "%players%" becomes "40".
        String playersOnline = String.valueOf(ProxyServer.getInstance().getOnlineCount());
        text = text.replace("%players%", playersOnline).
                replace("%server_online%", playersOnline).
                replace("%online%", playersOnline);

        return text;
    }

    @Override
    public void runConsoleCommands(List<String> commands) {
        if (commands == null || commands.isEmpty()) return;
        for (String command : commands) {
            // Commands run in list order as the proxy console.
            ProxyServer.getInstance().getPluginManager().dispatchCommand(ProxyServer.getInstance().getConsole(), command);
        }
    }
}
