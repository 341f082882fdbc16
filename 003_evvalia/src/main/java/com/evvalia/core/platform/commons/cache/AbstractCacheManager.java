/*
 * Keeps an in-memory map from player UUID to that player's cache object and offers lookups by
 * UUID, by platform player and by cache class. Each constructed manager becomes the static
 * instance. AbstractCacheUser and IUserDatabase reach it through getInstance, so a manager must
 * exist, with its database set, before either is used. Subclasses define how a platform player
 * maps to a cache and how one is loaded, and unloading goes through that mapping.
 */
package com.evvalia.core.platform.commons.cache;

import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.util.ArrayList;
import java.util.UUID;
import java.util.stream.Stream;

public abstract class AbstractCacheManager<T2,T3> {

    /**
     * Every constructor call overwrites this, so getInstance returns the manager built most
     * recently.
     */
    private static AbstractCacheManager<?,?> instance;

    public static AbstractCacheManager getInstance() {
        return instance;
    }

    public final Cache<UUID, AbstractCacheUser<?>> cacheUsers = Caffeine.newBuilder().build();
    private final T2 platformLoader;
    private IUserDatabase userDatabase;

    public AbstractCacheManager(T2 platformLoader) {
        this.platformLoader = platformLoader;
        instance = this;
    }

    public T2 getPlatformLoader() {
        return platformLoader;
    }

    public IUserDatabase getUserDatabase() {
        return userDatabase;
    }

    /**
     * Only the first database given is kept, and later calls are ignored.
     */
    public void setUserDatabase(IUserDatabase userDatabase) {
        if (this.userDatabase != null) return;
        this.userDatabase = userDatabase;
    }

    /**
     * setUserDatabase must be called first, because this calls setup on the stored database.
     */
    public void setup() {
        userDatabase.setup();
    }

    public Cache<UUID, AbstractCacheUser<?>> getCacheUsers() {
        return cacheUsers;
    }

    public abstract AbstractCacheUser<?> getCache(T3 player);
    public AbstractCacheUser<?> getCache(UUID uuid) {
        return cacheUsers.getIfPresent(uuid);
    }

    /**
     * Returns null when the UUID has no cache entry; otherwise the result comes from that user's
     * getCache for the given class.
     */
    public <T> T getCache(UUID uuid, Class<?> clas) {
        AbstractCacheUser<?> cacheUser = cacheUsers.getIfPresent(uuid);
        if (cacheUser != null) return cacheUser.getCache(clas);
        return null;
    }

    public abstract <T> T getCache(T3 player, Class<?> cache);

    @SuppressWarnings("unchecked")
    public <T> Stream<T> getCaches(Class<T> cache) {
        ArrayList<T> caches = new ArrayList<>();
        return cacheUsers.asMap().values().stream()
                .filter(cacheUser -> cacheUser.hasCache(cache))
                .map(cacheUser -> (T) cacheUser.getCache(cache));
    }

    public abstract AbstractCacheUser<?> loadCache(T3 player);

    /**
     * Does nothing when the subclass's getCache finds no entry for the player.
     */
    public void unloadCache(T3 player) {
        AbstractCacheUser<?> cacheUser = getCache(player);
        if (cacheUser == null) return;
        cacheUser.unload();
    }

}
