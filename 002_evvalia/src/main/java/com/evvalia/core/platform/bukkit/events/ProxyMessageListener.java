package com.evvalia.core.platform.bukkit.events;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ProxyMessageListener implements PluginMessageListener {

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] data) {
        // Only the core's channels (the proxies send on "evvalia:bungee") are handled; all others
        // are ignored here.
        if (!channel.toLowerCase().contains("evvalia")) return;
        UniversalPlayer<?> universal = UniversalPlayer.of(player);
        ByteArrayDataInput input = ByteStreams.newDataInput(data);
        // The sub-channel is read once, before dispatch, so every listener receives the stream
        // positioned just after it.
        String subChannel = input.readUTF();
        // All enabled loaders share the same input, so bytes one listener reads are gone for the
        // next.
        for (PluginLoader<?> pluginLoader : PluginLoader.getPlugins().values()) {
            final PluginLoader.QuadConsumer<String, String, UniversalPlayer<?>, ByteArrayDataInput> listener = pluginLoader.getProxyListener();
            if (pluginLoader.isEnabled() && listener != null) listener.accept(channel, subChannel, universal, input);
        }
    }

    /**
     * The core's proxy listener: a "playSound" message (JSON with player_uuid, sound, and volume
     * and pitch, which the proxies leave out when unset) plays that sound for that player, if on
     * this server.
     */
    public static void playSound(String channel, String subChannel, UniversalPlayer<?> through, ByteArrayDataInput input) {
        if (!subChannel.equals("playSound")) return;
        JsonObject sound = new Gson().fromJson(input.readUTF(), JsonObject.class);
        UniversalPlayer<?> player = UniversalPlayer.getPlayer(UUID.fromString(sound.get("player_uuid").getAsString()));
        if (player != null) player.playSound(sound.get("sound").getAsString(),
                sound.has("volume") ? sound.get("volume").getAsFloat() : XSound.DEFAULT_VOLUME,
                sound.has("pitch") ? sound.get("pitch").getAsFloat() : XSound.DEFAULT_PITCH);
    }

}
