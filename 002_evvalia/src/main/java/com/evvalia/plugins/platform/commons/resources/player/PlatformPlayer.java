package com.evvalia.plugins.platform.commons.resources.player;

import com.evvalia.plugins.platform.commons.IServerPlatform;
import com.evvalia.plugins.platform.commons.ServerPlatform;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;

import java.util.List;
import java.util.UUID;

/**
 * Class that represents a player, can interact with a player regardless of whether it is a 'Bukkit' or 'BungeeCord' player.
 *
 * @deprecated This approach has been replaced by UniversalPlayer.
 */
@Deprecated
public abstract class PlatformPlayer<T> {

    /**
     * Resolved once, when the class loads. ServerPlatform.get() must already work when any
     * PlatformPlayer is first used.
     */
    private static final IServerPlatform platform = ServerPlatform.get();
    private final T player;

    /**
     * Interact with a player regardless of whether it is a 'Bukkit' or 'BungeeCord' player.
     *
     * @param player Player object
     */
    public PlatformPlayer(T player) {
        this.player = player;
    }

    /**
     * @return Player object
     */
    public T getRealPlayer() {
        return this.player;
    }

    /**
     * @return if player has the "*" permission
     */
    public boolean isOp() {
        // This only checks for the "*" permission, so the result depends on how the subclass's
        // hasPermission treats that string.
        return this.hasPermission("*");
    }

    /**
     * @return UUID of Player
     */
    public abstract UUID getUniqueId();

    /**
     * @return name Player
     */
    public abstract String getName();

    /**
     * @return display name of player
     */
    public abstract String getDisplayName();

    /**
     * @return address of Player
     */
    public abstract String getAddress();

    /**
     * @param permission permission
     *
     * @return If player has the permission.
     */
    public abstract boolean hasPermission(String permission);

    /**
     * @return true if player is online
     */
    public abstract boolean isOnline();

    /**
     * @param reason Kick reason
     *
     * @return if player was disconnected
     */
    public abstract boolean disconnect(String reason);

    /**
     * Executes a command as if a player typed that.
     *
     * @param message Command
     */
    public abstract void chat(String message);

    /**
     * Sends message for user
     *
     * @param message Message to be sent
     */
    public abstract void sendMessage(String message);

    /**
     * Is from Bedrock?
     *
     * @return true if player is from Bedrock
     */
    public abstract boolean isBedrock();

    /**
     * Sends a message with support for text interaction.
     *
     * @param textInteract TextInteract object
     */
    public void sendMessage(TextInteract textInteract) {
        this.sendTextInteract(textInteract);
    }

    /**
     * Sends message with support for interaction for player.
     *
     * @param textInteract TextInteract object
     */
    public void sendTextInteract(TextInteract textInteract) {
        if (textInteract != null) {
            // Passes this wrapper rather than the underlying player. A null textInteract is
            // ignored.
            textInteract.send(this);
        }
    }

    public static PlatformPlayer<?> of(Object object) {
        // A null input returns null without consulting the platform.
        if (object == null) {
            return null;
        }

        return platform.buildPlatformPlayer(object);
    }

    public static List<PlatformPlayer<?>> getPlayers() {
        return platform.getPlayers();
    }

    public static PlatformPlayer<?> getPlayer(UUID uuid) {
        return platform.getPlayer(uuid);
    }

    public static PlatformPlayer<?> getPlayer(String name) {
        return platform.getPlayer(name);
    }

    /**
     * Creates a unified player structure for compatibility.
     *
     * @return UniversalPlayer object
     */
    public UniversalPlayer<?> toUniversal() {
        // Wraps the underlying player, not this wrapper, matching how InteractiveSession unwraps a
        // PlatformPlayer.
        return UniversalPlayer.of(this.player);
    }
}
