/*
 * Adapts a BungeeCord ProxiedPlayer to the shared PlatformPlayer type, mostly by forwarding each
 * query to the wrapped player. Chat and messages go out only while the proxy still finds the
 * player by UUID. A message that looks like MiniMessage markup is rendered through the Adventure
 * platform for Java clients, or converted to legacy text for Bedrock clients. If it does not look
 * like markup, or rendering throws, the raw string is sent instead.
 */
package com.evvalia.plugins.platform.bungee.resources.player;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.UUID;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

@Deprecated
public class BungeePlayer extends PlatformPlayer<ProxiedPlayer> {

    private final ProxiedPlayer player;

    public BungeePlayer(ProxiedPlayer player) {
        super(player);
        this.player = player;
    }

    @Override
    public ProxiedPlayer getRealPlayer() {
        return player;
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public String getDisplayName() {
        return player.getDisplayName();
    }

    @Override
    public String getAddress() {
        // This is the host string of the socket address, such as an IP literal, without the port.
        return player.getAddress().getHostString();
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        // Presence is decided by looking the UUID up on the proxy, so a kept reference to a player
        // who has left reports false.
        return ProxyServer.getInstance().getPlayer(player.getUniqueId()) != null;
    }

    @Override
    public boolean disconnect(String message) {
        player.disconnect(message);
        // Always reports true, whether or not the player was still connected.
        return true;
    }

    @Override
    public void chat(String content) {
        if(isOnline()) {
            player.chat(content);
        }
    }

    @Override
    public void sendMessage(String message) {
        if(isOnline()) {
            if(isMiniMessage(message)) {
                try {
                    if(isBedrock()) {
                        player.sendMessage(BedrockCompatibility.toLegacyText(message));
                    } else {
                        EvvaLiaHolder.getAdventure().player(player).sendMessage(MiniMessage.miniMessage().deserialize(message));
                    }
                    // The return skips the raw send below. Any exception from parsing or sending
                    // lands in the empty catch, so a malformed tag still delivers the text,
                    // unparsed, through the raw send.
                    return;
                } catch(Exception ignored) {}
            }
            player.sendMessage(message);
        }
    }

    /**
     * This is a substring heuristic, and null gives false. "<red>Hi", "a</b>" and "<#" all count
     * as markup, but a lone "<light_purple>" does not, since it has none of the listed fragments.
     */
    private static boolean isMiniMessage(String message) {
        if(message == null) return false;
        return message.contains("<click:")
                || message.contains("<hover:")
                || message.contains("</")
                || message.contains("<#")
                || message.contains("<aqua>")
                || message.contains("<black>")
                || message.contains("<blue>")
                || message.contains("<bold>")
                || message.contains("<dark_")
                || message.contains("<gold>")
                || message.contains("<gray>")
                || message.contains("<green>")
                || message.contains("<italic>")
                || message.contains("<obfuscated>")
                || message.contains("<red>")
                || message.contains("<reset>")
                || message.contains("<strikethrough>")
                || message.contains("<underlined>")
                || message.contains("<white>")
                || message.contains("<yellow>");
    }

    @Override
    public boolean isBedrock() {
        // Bedrock status is looked up in the CacheUser cache for this player.
        return CacheUser.isBedrock(player);
    }
}
