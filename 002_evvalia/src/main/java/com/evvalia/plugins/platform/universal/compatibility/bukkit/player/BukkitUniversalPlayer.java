/*
 * Presents one Bukkit Player through the UniversalPlayer API, and the getters read straight from
 * the wrapped player. Kicks, chat and action bars are handed to the core's runSync. The kick,
 * chat, message, action bar and title methods return quietly when the player is offline. Hex color
 * codes are applied to action bar and title text before it is sent.
 */
package com.evvalia.plugins.platform.universal.compatibility.bukkit.player;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.actionbar.ActionBar;
import com.evvalia.plugins.platform.bukkit.resources.chatty.util.textapi.Title;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.UUID;

import org.bukkit.entity.Player;

public class BukkitUniversalPlayer extends UniversalPlayer<Player> {
    private final Player player;

    public BukkitUniversalPlayer(Player player) {
        super(player);
        this.player = player;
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
        return player.getName();
    }

    @Override
    public String getDisplayName() {
        return player.getDisplayName();
    }

    @Override
    public String getAddress() {
        // Uses the host string of the socket address, which does not trigger a reverse DNS lookup.
        return player.getAddress().getHostString();
    }

    @Override
    public String getServerName() {
        // Returns the fixed label "Spigot" whatever server software is actually running.
        return "Spigot";
    }

    @Override
    public boolean isOp() {
        return player.isOp();
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return player.isOnline();
    }

    @Override
    public boolean disconnect(String message) {
        // A true result only means the player was online when the kick was handed to runSync, not
        // that the kick has already happened.
        if (!player.isOnline()) return false;
        PluginLoader.getCore().runSync(() -> {
            player.kickPlayer(message);
        });
        return true;
    }

    @Override
    public void chat(String content) {
        if (!player.isOnline()) return;
        PluginLoader.getCore().runSync(() -> {
            player.chat(content);
        });
    }

    @Override
    public void sendMessage(String message) {
        if (!player.isOnline()) return;
        player.sendMessage(message);
    }

    @Override
    public void sendActionBar(String message, long duration) {
        if (!player.isOnline()) return;

        // The message is reassigned here, so a copy is kept in finalMessage because the lambda may
        // only capture effectively final variables.
        message = StringUtils.applyHex(message);
        String finalMessage = message;
        PluginLoader.getCore().runSync(() -> {
            // A negative duration sends a single action bar, while zero or more uses the timed
            // form, which also needs the holder instance.
            if (duration < 0)
                ActionBar.sendActionBar(player, finalMessage);
            else
                ActionBar.sendActionBar(EvvaLiaHolder.getInstance(), player, finalMessage, duration);
        });
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!player.isOnline()) return;

        title = StringUtils.applyHex(title);
        subtitle = StringUtils.applyHex(subtitle);

        // Unlike the action bar, the title is sent directly rather than through runSync.
        new Title(title, subtitle, fadeIn, stay, fadeOut).send(player);
    }

    @Override
    public void playSound(XSound sound) {
        if (sound == null) return;
        sound.play(player);
    }

    @Override
    public void playSound(String sound) {
        if (sound == null || sound.isEmpty()) return;
        try {
            // A name that matches no sound plays nothing. Any exception from matching or playing
            // is swallowed, so a bad sound name never reaches the caller.
            XSound xSound = XSound.matchXSound(sound).orElse(null);
            if (xSound != null) xSound.play(player);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void playSound(XSound sound, float volume, float pitch) {
        if (sound == null) return;
        sound.play(player, volume, pitch);
    }

    @Override
    public void playSound(String sound, float volume, float pitch) {
        try {
            // Works like the two-argument lookup but has no up-front null or empty check, so such
            // input is handled only by the catch below.
            XSound xSound = XSound.matchXSound(sound).orElse(null);
            if (xSound != null) xSound.play(player, volume, pitch);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public boolean hasMetadata(String value) {
        return player.hasMetadata(value);
    }
}
