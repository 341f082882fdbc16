/*
 * Wraps a proxy-side player so that shared code can use it through the UniversalPlayer API.
 * Identity, permission and connection queries go straight to the wrapped ProxiedPlayer. Chat text
 * is sent as MiniMessage through Adventure when it carries known tags, and as plain text
 * otherwise. Action bars can be repeated on the proxy scheduler, and titles are built with the
 * proxy's Title builder. Sound requests are not played here: they are packed into a JSON message
 * and handed to the plugin loader.
 */
package com.evvalia.plugins.platform.universal.compatibility.bungee.player;

import com.google.gson.JsonObject;
import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BungeeUniversalPlayer extends UniversalPlayer<ProxiedPlayer> {
    /**
     * Same object as the one passed to the superclass; getRealPlayer returns this copy.
     */
    private final ProxiedPlayer player;

    public BungeeUniversalPlayer(ProxiedPlayer player) {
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
        return player.getAddress().getHostString();
    }

    @Override
    public String getServerName() {
        // Null while the player is not connected to any backend server, for example during login.
        return player.getServer() != null ? player.getServer().getInfo().getName() : null;
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        // Looks the UUID up in the proxy's current player list instead of asking the held object,
        // so a wrapper kept after the player left reports false.
        return ProxyServer.getInstance().getPlayer(player.getUniqueId()) != null;
    }

    @Override
    public boolean disconnect(String message) {
        player.disconnect(message);
        // Reports true on every call; nothing from the disconnect call is checked.
        return true;
    }

    @Override
    public void chat(String content) {
        if (isOnline()) player.chat(content);
    }

    @Override
    public void sendMessage(String message) {
        if (isOnline()) {
            // Any exception while parsing or sending the MiniMessage form falls through to the
            // plain sendMessage below, so the raw text with its tags still reaches the player.
            if (isMiniMessage(message)) {
                try {
                    // Bedrock players get the text converted to legacy form instead of an
                    // Adventure component.
                    if (isBedrock()) {
                        player.sendMessage(BedrockCompatibility.toLegacyText(message));
                        return;
                    }

                    EvvaLiaHolder.getAdventure().player(player)
                            .sendMessage(MiniMessage.miniMessage().deserialize(message));
                    return;
                } catch (Exception ignored) {}
            }

            player.sendMessage(message);
        }
    }

    /**
     * Substring heuristic, not a parse: "<red>Hi" and "a</b" match, while "a < b" does not. Any
     * closing tag "</" counts. Null gives false.
     */
    private static boolean isMiniMessage(String message) {
        if (message == null) return false;
        return message.contains("<click:") || message.contains("<hover:")
                || message.contains("</") || message.contains("<#")
                || message.contains("<aqua>") || message.contains("<black>")
                || message.contains("<blue>") || message.contains("<bold>")
                || message.contains("<dark_") || message.contains("<gold>")
                || message.contains("<gray>") || message.contains("<green>")
                || message.contains("<italic>") || message.contains("<obfuscated>")
                || message.contains("<red>") || message.contains("<reset>")
                || message.contains("<strikethrough>") || message.contains("<underlined>")
                || message.contains("<white>") || message.contains("<yellow>");
    }

    @Override
    public void sendActionBar(String message, long duration) {
        ProxiedPlayer p = getRealPlayer();
        if (p == null) return;

        p.sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));

        // Zero or negative durations, such as the -1 from the one-argument overload, send once
        // only. For 3000 ms the task resends at 0, 1000 and 2000 ms, and the separate cancel task
        // stops it at 3000 ms.
        if (duration > 0) {
            long interval = 1000L;
            long times = duration / 1000;

            ScheduledTask task = ProxyServer.getInstance().getScheduler()
                    .schedule(EvvaLiaHolder.getInstance(), () -> {
                        // The repeating task keeps running after a disconnect until it is
                        // cancelled; this check only skips the send.
                        if (p.isConnected()) {
                            p.sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR,
                                    net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
                        }
                    }, 0L, interval, TimeUnit.MILLISECONDS);

            // Stop repeating once the requested duration has passed
            ProxyServer.getInstance().getScheduler()
                    .schedule(EvvaLiaHolder.getInstance(), task::cancel, duration, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        ProxiedPlayer p = getRealPlayer();
        if (p == null) return;

        net.md_5.bungee.api.Title t = ProxyServer.getInstance().createTitle();
        // A null title or subtitle is left unset on the builder rather than sent as empty.
        if (title != null)
            t.title(net.md_5.bungee.api.chat.TextComponent.fromLegacyText(title));
        if (subtitle != null)
            t.subTitle(net.md_5.bungee.api.chat.TextComponent.fromLegacyText(subtitle));
        // The proxy's title takes its timings in ticks, as they are given.
        t.fadeIn(fadeIn);
        t.stay(stay);
        t.fadeOut(fadeOut);
        t.send(p);
    }

    @Override
    public void playSound(XSound sound) {
        if (sound == null)
            return;

        // This override skips the isSupported check done in the base class. The -1 values make
        // sendPlaySound leave out volume and pitch.
        sendPlaySound(sound.name(), -1, -1);
    }

    @Override
    public void playSound(String sound) {
        if (sound == null || sound.isEmpty())
            return;

        sendPlaySound(sound, -1, -1);
    }

    @Override
    public void playSound(XSound sound, float volume, float pitch) {
        if (sound == null)
            return;

        sendPlaySound(sound.name(), volume, pitch);
    }

    @Override
    public void playSound(String sound, float volume, float pitch) {
        if (sound == null || sound.isEmpty())
            return;

        sendPlaySound(sound, volume, pitch);
    }

    /**
     * Produces JSON with player, player_uuid and sound, plus volume and pitch only when they are
     * zero or more. It is passed to the plugin loader as a "playSound" message with a null second
     * argument.
     */
    private void sendPlaySound(String soundName, float volume, float pitch) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("player", player.getName());
        jsonObject.addProperty("player_uuid", player.getUniqueId().toString());
        jsonObject.addProperty("sound", soundName);

        if (volume >= 0)
            jsonObject.addProperty("volume", volume);

        if (pitch >= 0)
            jsonObject.addProperty("pitch", pitch);

        EvvaLiaHolder.getInstance().getBungeePluginLoader().sendPluginMessage(this, null, "playSound", jsonObject.toString());
    }

    @Override
    public boolean hasMetadata(String value) {
        // No metadata is kept on the proxy, so every key reports false.
        return false;
    }
}
