package com.evvalia.plugins.platform.bukkit.resources.player;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A Bukkit player seen through PlatformPlayer.
 */
@Deprecated
public class BukkitPlayer extends PlatformPlayer<Player> {

    private final Player player;

    public BukkitPlayer(Player player) {
        super(player);
        this.player = player;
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
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOnline() {
        return player.isOnline();
    }

    @Override
    public boolean disconnect(String message) {
        player.kickPlayer(message);
        return true;
    }

    @Override
    public void chat(String content) {
        if (isOnline()) player.chat(content);
    }

    @Override
    public void sendMessage(String message) {
        if (isOnline()) player.sendMessage(StringUtils.applyHex(message));
    }

    @Override
    public boolean isBedrock() {
        return BedrockCompatibility.isBedrockPlayer(player.getUniqueId());
    }
}
