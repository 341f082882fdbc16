/*
 * Base for one player's cache entry, wrapping a platform player object together with the stored
 * user record and cooldowns. Subclasses supply identity, permissions, online state, messaging and
 * loading. Shared helpers build a JSON summary, run code only when a given cache class is present,
 * and send several lines in order.
 */
package com.evvalia.core.platform.commons.cache.player;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.platform.commons.cache.cooldown.Cooldowns;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.cache.CacheConstructor;
import com.evvalia.plugins.cache.objects.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONObject;

@SuppressWarnings("unused")
public abstract class AbstractCacheUser<T> extends CacheConstructor {

    /**
     * Both static fields are read once, when this class is first initialized, so the manager and
     * its user database must already be set by then.
     */
    public static final IUserDatabase userDatabase = IUserDatabase.getInstance();
    public static final AbstractCacheManager<?,?> cacheManager = AbstractCacheManager.getInstance();

    private final T player;
    public User user;
    public Cooldowns cooldowns;

    public AbstractCacheUser(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public abstract String getName();
    public abstract UUID getUniqueId();
    public User getUser() {
        return user;
    }

    public abstract boolean hasAdminPermission();
    public abstract boolean hasPermission(String permission);
    public abstract boolean isOnline();
    public abstract boolean isVanish();

    public abstract String getAddress();
    public Cooldowns getCooldowns() {
        return cooldowns;
    }
    /**
     * Writes name, uuid and a caches list; cache keys are classes, and only their simple names go
     * into that list.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("name", getName());
        json.put("uuid", getUniqueId().toString());
        List<String> classNames = new ArrayList<>();
        getCaches().asMap().keySet().forEach(clas -> classNames.add(clas.getSimpleName()));
        json.put("caches", classNames);
        return json.toString();
    }

    @Override
    public abstract void load();
    @Override
    public abstract void unload();

    public void executeIfCached(Class<?> cache, Runnable runnable) {
        if (hasCache(cache)) runnable.run();
    }

    @Deprecated
    public abstract void kickPlayer(String message);
    /**
     * Routes through kickPlayer, so subclasses implement only that method.
     */
    public void disconnect(String message) {
        kickPlayer(message);
    }
    public abstract void sendMessage(String message);
    /**
     * Sends each line as a separate message, in array order.
     */
    public void sendMessage(String[] message) {
        for (String line : message) {
            sendMessage(line);
        }
    }
    public void sendMessage(List<String> message) {
        for (String line : message) {
            sendMessage(line);
        }
    }

}
