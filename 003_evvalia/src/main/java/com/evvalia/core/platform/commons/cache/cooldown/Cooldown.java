/*
 * Tracks when one keyed cooldown of a player ends and builds the messages around it. setSeconds or
 * startCooldown fix the end time from the current clock, and isOnCooldown compares the clock
 * against it. getMessage renders the time left, and finish notifies the player once that time has
 * passed.
 */
package com.evvalia.core.platform.commons.cache.cooldown;

import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.cache.ICacheConstructor;
import com.evvalia.plugins.platform.bukkit.resources.EnumSound;

import org.bukkit.entity.Player;

public class Cooldown implements ICacheConstructor {

    private final Object instance;
    private long millis;
    private String message;
    private String endMessage;
    private boolean playSound;
    private AbstractCacheUser<?> cacheUser;
    private long cooldownEndTime;

    public Cooldown(AbstractCacheUser<?> cacheUser, Object instance) {
        this.cacheUser = cacheUser;
        this.instance = instance;
    }

    public Object getInstance() {
        return instance;
    }

    public String getMessage() {
        long now = System.currentTimeMillis();
        // Once a full second has passed after the end time, this returns null; until then a
        // message is still built, even though isOnCooldown may already be false.
        long check = cooldownEndTime + 1000L;
        if (check <= now) return null;

        if (message == null) {
            // Loaded once from the core messages, unless setMessage already supplied one.
            message = PluginLoader.getCore().getMessages().getString("command-cooldown");
        }

        // Example: 3,724,500 ms before the end, remaining is 3,725,500, so hours is 1, minutes is
        // 62 % 60 = 2 and seconds is 3725 % 60 = 5, giving "1 hora e 2 minutos e 5 segundos".
        long remaining = check - now;
        long seconds = (remaining / 1000L) % 60;
        long minutes = (remaining / 60000L) % 60;
        long hours = remaining / 3600000;

        StringBuilder timeMessage = new StringBuilder();

        if (hours >= 1) {
            timeMessage.append(hours + " hora" + (hours > 1 ? "s" : ""));
        }

        if (minutes >= 1) {
            if (timeMessage.length() > 0) {
                timeMessage.append(" e ");
            }
            timeMessage.append(minutes + " minuto" + (minutes > 1 ? "s" : ""));
        }

        if (seconds >= 1) {
            if (timeMessage.length() > 0) {
                timeMessage.append(" e ");
            }
            timeMessage.append(seconds + " segundo" + (seconds > 1 ? "s" : ""));
        }

        String tm = timeMessage.toString();
        // Below one second every unit is zero, so the text reads "agora".
        if (tm.isEmpty()) tm = "agora";

        return message.replace("%timer%", tm);
    }

    public Cooldown setMessage(String message) {
        this.message = message;
        return this;
    }

    public Cooldown setSeconds(int seconds) {
        // The long literal keeps the multiplication from overflowing int, and the cooldown starts
        // right away.
        this.millis = seconds * 1000L;
        startCooldown();
        return this;
    }

    /**
     * If millis is still zero, the end time equals now and isOnCooldown is false at once.
     */
    public void startCooldown() {
        long now = System.currentTimeMillis();
        this.cooldownEndTime = now + this.millis;
    }

    public boolean isOnCooldown() {
        long now = System.currentTimeMillis();
        return now < this.cooldownEndTime;
    }

    public String getEndMessage() {
        return endMessage;
    }

    public Cooldown setEndMessage(String endMessage) {
        // endMessage must not be null; & colour codes become §.
        this.endMessage = endMessage.replace("&", "§");
        return this;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    @Override
    public void load() {}

    @Override
    public void unload() {}

    /**
     * Returns true only when the time is up and the player exists and is online, after sending the
     * end message and, on Spigot, playing a click sound; otherwise it sends nothing and returns
     * false.
     */
    public boolean finish() {
        // se estiver em cooldown, retorna false
        if (isOnCooldown()) return false;

        if (cacheUser.getPlayer() == null || !cacheUser.isOnline()) return false;

        if (endMessage != null) cacheUser.sendMessage(endMessage);
        if (playSound && PluginPlatform.isSpigot()) EnumSound.from("WOOD_CLICK").play((Player) cacheUser.getPlayer());
        return true;
    }

}
