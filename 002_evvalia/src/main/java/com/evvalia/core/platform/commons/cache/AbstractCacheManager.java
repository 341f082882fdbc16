/*
 * Base class for the per-platform cache managers. It keeps every loaded cache user in a Caffeine
 * cache keyed by UUID, and subclasses add lookup and loading by the platform's own player type.
 * Each constructor call makes the new object the static instance, so the last manager built wins.
 * The user database can be set only once and must be set before setup, which passes straight to
 * it.
 */
package com.evvalia.core.platform.commons.cache;

import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;

@Getter
public abstract class AbstractCacheManager<L, P> {

    private static AbstractCacheManager<?, ?> instance;

    /**
     * Built without size or expiry settings, so an entry stays until it is invalidated.
     */
    public final Cache<UUID, AbstractCacheUser<?>> cacheUsers = Caffeine.newBuilder().build();
    private final L platformLoader;
    private IUserDatabase userDatabase;

    public AbstractCacheManager(L platformLoader) {
        this.platformLoader = platformLoader;
        instance = this;
    }

    public static AbstractCacheManager getInstance() {
        return instance;
    }

    public void setUserDatabase(IUserDatabase userDatabase) {
        // The first database set wins; later calls are ignored.
        if (this.userDatabase != null) return;
        this.userDatabase = userDatabase;
    }

    public void setup() {
        // Throws NullPointerException if setUserDatabase has not been called.
        this.userDatabase.setup();
    }

    public abstract AbstractCacheUser<?> getCache(P player);

    public AbstractCacheUser<?> getCache(UUID uuid) {
        return this.cacheUsers.getIfPresent(uuid);
    }

    public <T> T getCache(UUID uuid, Class<?> type) {
        AbstractCacheUser<?> cacheUser = this.cacheUsers.getIfPresent(uuid);
        if (cacheUser != null) {
            // An unchecked cast: a mismatched T fails with ClassCastException at the caller's
            // assignment.
            return (T) cacheUser.getCache(type);
        }
        return null;
    }

    public abstract <T> T getCache(P player, Class<?> type);

    public <T> Stream<T> getCaches(Class<T> type) {
        new ArrayList<>();
        // A lazy stream over the live map view; users without that cache type are skipped.
        return this.cacheUsers.asMap().values().stream().filter(cacheUser -> cacheUser.hasCache(type)).map(cacheUser -> cacheUser.getCache(type));
    }

    public abstract AbstractCacheUser<?> loadCache(P player);

    public void unloadCache(P player) {
        AbstractCacheUser<?> cacheUser = getCache(player);
        // Does nothing for a player with no entry.
        if (cacheUser == null) return;
        cacheUser.unload();
    }

    public PluginLoader<?> getPluginLoader() {
        return PluginLoader.getCore();
    }

}
