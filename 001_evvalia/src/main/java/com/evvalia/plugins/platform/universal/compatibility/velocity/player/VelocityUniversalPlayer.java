package com.evvalia.plugins.platform.universal.compatibility.velocity.player;

import com.google.gson.JsonObject;
import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.evvalia.plugins.platform.commons.resources.kyori.title.Title;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.time.Duration;
import java.util.UUID;

/**
 * Velocity wrapper around a Player, the twin of BungeeUniversalPlayer.
 */
public class VelocityUniversalPlayer extends UniversalPlayer<Player> {
    private final Player player;
    private final ProxyServer proxyServer;

    public VelocityUniversalPlayer(Player player, ProxyServer proxyServer) {
        super(player);
        this.player = player;
        this.proxyServer = proxyServer;
    }

    private static Component legacy(String message) {
        return LegacyComponentSerializer.legacySection().deserialize(message);
    }

    @Override
    public Player getRealPlayer() {
        return player;
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public String getName() {
        return player.getUsername();
    }

    @Override
    public String getDisplayName() {
        return player.getUsername();
    }

    @Override
    public String getAddress() {
        return player.getRemoteAddress().getHostString();
    }

    @Override
    public String getServerName() {
        // Null while the player has no backend server connection.
        return player.getCurrentServer().map(connection -> connection.getServerInfo().getName()).orElse(null);
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return proxyServer.getPlayer(player.getUniqueId()).isPresent();
    }

    @Override
    public boolean disconnect(String message) {
        player.disconnect(legacy(message));
        return true;
    }

    @Override
    public void chat(String content) {
        if (isOnline()) player.spoofChatInput(content);
    }

    @Override
    public void sendMessage(String message) {
        if (isOnline()) player.sendMessage(legacy(message));
    }

    @Override
    public void sendActionBar(String message, long duration) {
        player.sendActionBar(legacy(message));
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Timings are in ticks of 50 ms.
        player.showTitle(Title.title(legacy(title == null ? "" : title), legacy(subtitle == null ? "" : subtitle),
                Title.Times.times(Duration.ofMillis(fadeIn * 50L), Duration.ofMillis(stay * 50L), Duration.ofMillis(fadeOut * 50L))));
    }

    @Override
    public void playSound(String sound) {
        if (sound == null || sound.isEmpty()) return;
        sendPlaySound(sound, -1, -1);
    }

    @Override
    public void playSound(String sound, float volume, float pitch) {
        if (sound == null || sound.isEmpty()) return;
        sendPlaySound(sound, volume, pitch);
    }

    /**
     * Like on BungeeCord, the proxy asks the backend server to play the sound with a "playSound"
     * plugin message; a negative volume or pitch leaves that field out.
     */
    private void sendPlaySound(String soundName, float volume, float pitch) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("player", player.getUsername());
        jsonObject.addProperty("player_uuid", player.getUniqueId().toString());
        jsonObject.addProperty("sound", soundName);
        if (volume >= 0) jsonObject.addProperty("volume", volume);
        if (pitch >= 0) jsonObject.addProperty("pitch", pitch);
        EvvaLiaHolder.getInstance().getVelocityPluginLoader().sendPluginMessage(this, null, "playSound", jsonObject.toString());
    }

    @Override
    public boolean hasMetadata(String value) {
        return false;
    }
}
