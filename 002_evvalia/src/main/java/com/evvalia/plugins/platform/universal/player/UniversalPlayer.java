/*
 * Platform-neutral player wrapper. Subclasses supply identity, messaging, titles and sounds for
 * one server type. The static methods hand lookups and wrapper creation to the IUniversalServer
 * obtained once when the class loads. Several convenience overloads fill in defaults and then call
 * the abstract forms, so subclasses only implement the full versions.
 */
package com.evvalia.plugins.platform.universal.player;

import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.commons.resources.player.InteractiveSession;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.IUniversalServer;
import com.evvalia.plugins.platform.universal.UniversalServer;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public abstract class UniversalPlayer<T> {
    private static final IUniversalServer platform;

    static {
        // Runs once when the class loads, so UniversalServer must be able to supply the platform
        // before any player method or static lookup is used.
        platform = UniversalServer.get();
    }

    private final T player;

    public UniversalPlayer(T player) {
        this.player = player;
    }

    public T getRealPlayer() {
        return player;
    }

    public abstract UUID getUniqueId();

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract String getAddress();

    public abstract String getServerName();

    public abstract boolean hasPermission(String permission);

    /**
     * Operator status here means holding the "*" permission, not any platform-specific op flag.
     */
    public boolean isOp() {
        return hasPermission("*");
    }

    public abstract boolean isOnline();

    public abstract boolean disconnect(String message);

    public abstract void chat(String content);

    public abstract void sendMessage(String message);

    public void sendActionBar(String message) {
        // A duration of -1 asks for a single display with no repetition.
        sendActionBar(message, -1);
    }

    public void sendTitle(String title, String subtitle) {
        // Default fade-in, stay and fade-out of 20 each, in the units the subclass passes to its
        // platform.
        sendTitle(title, subtitle, 20, 20, 20);
    }

    public abstract void sendActionBar(String message, long duration);

    public abstract void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    public void playSound(XSound sound) {
        // Sounds not supported on the running version are dropped silently before reaching the
        // string overload.
        if (sound == null || !sound.isSupported())
            return;

        playSound(sound.name(), -1, -1);
    }

    public abstract void playSound(String sound);

    public void playSound(XSound sound, float volume, float pitch) {
        if (sound == null || !sound.isSupported())
            return;

        playSound(sound.name(), volume, pitch);
    }

    public abstract void playSound(String sound, float volume, float pitch);

    public boolean hasAdminPermission() {
        // Both checks test the "*" permission through hasPermission, so the result is true exactly
        // when the player holds "*".
        return isOp() || hasPermission("*");
    }

    public boolean isBedrock() {
        // Bedrock detection is keyed only on the UUID from the subclass.
        return BedrockCompatibility.isBedrockPlayer(getUniqueId());
    }

    public void requestInteraction(Object instruction, Consumer<String> onAccept, Runnable onCancel) {
        InteractiveSession.prompt(this, instruction, onAccept, onCancel);
    }

    public abstract boolean hasMetadata(String value);

    public void sendMessage(TextInteract textInteract) {
        sendTextInteract(textInteract);
    }

    public void sendTextInteract(TextInteract textInteract) {
        if (textInteract != null) {
            // A null interaction is ignored rather than sent.
            textInteract.send(this);
        }
    }


    /**
     * A null input returns null. Otherwise the platform decides which wrapper to build for the
     * object.
     */
    public static UniversalPlayer<?> of(Object object) {
        if (object == null)
            return null;

        return platform.buildUniversalPlayer(object);
    }

    public static List<UniversalPlayer<?>> getPlayers() {
        return platform.getPlayers();
    }

    public static UniversalPlayer<?> getPlayer(UUID uuid) {
        return platform.getPlayer(uuid);
    }

    public static UniversalPlayer<?> getPlayer(String name) {
        return platform.getPlayer(name);
    }
}
