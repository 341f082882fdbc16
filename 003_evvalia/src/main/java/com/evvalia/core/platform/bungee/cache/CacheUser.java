/*
 * Wraps a ProxiedPlayer as a cache entry. load builds a User record, checks the database on an
 * async task, creates or fetches the stored user, and only then puts this object into the
 * CacheManager's cacheUsers map. A failure at either step disconnects the player with the
 * user-load-failed message instead. unload marks the user offline, releases per-type caches and
 * removes the map entry.
 */
package com.evvalia.core.platform.bungee.cache;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.core.platform.commons.cache.cooldown.Cooldowns;
import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CacheUser extends AbstractCacheUser<ProxiedPlayer> {

    /**
     * Read when the class is initialised. If that happens before EvvaLiaHolder.init, this
     * stays null.
     */
    public static final BungeeLoader instance = EvvaLiaHolder.getInstance();
    private final ProxiedPlayer proxiedPlayer;

    public CacheUser(ProxiedPlayer proxiedPlayer) {
        super(proxiedPlayer);
        this.proxiedPlayer = proxiedPlayer;
    }

    /**
     * Both static lookups go through EvvaLiaHolder.getCacheManager, which throws if
     * EvvaLiaHolder.init has not run.
     */
    public static CacheUser getCache(ProxiedPlayer player) {
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }

    public static <T> T getCache(ProxiedPlayer player, Class<?> clazz) {
        return EvvaLiaHolder.getCacheManager().getCache(player, clazz);
    }

    @Override
    public ProxiedPlayer getPlayer() {
        return proxiedPlayer;
    }

    @Override
    public String getName() {
        return proxiedPlayer.getName();
    }

    @Override
    public UUID getUniqueId() {
        // With no player, each call returns a new random UUID, so results differ between calls.
        return proxiedPlayer != null ? proxiedPlayer.getUniqueId() : UUID.randomUUID();
    }

    @Override
    public boolean hasAdminPermission() {
        // A null player counts as an admin, which makes hasPermission grant everything too.
        if (proxiedPlayer == null) return true;
        return proxiedPlayer.hasPermission("*");
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants on a null or empty node, on the "*" permission, or on the exact node; for example
        // hasPermission("") is true for any user.
        return permission == null || permission.isEmpty() || hasAdminPermission() || (proxiedPlayer != null && proxiedPlayer.hasPermission(permission));
    }

    @Override
    public boolean isOnline() {
        return proxiedPlayer != null && proxiedPlayer.isConnected();
    }

    @Override
    public boolean isVanish() {
        return false;
    }

    @Override
    public String getAddress() {
        return proxiedPlayer.getAddress().getAddress().getHostAddress();
    }

    @Override
    public void load() {
        // This draft record is replaced by whatever createIfNotExists returns in the async task
        // below.
        user = new User(proxiedPlayer.getUniqueId(), proxiedPlayer.getName(), this.getAddress(), null, null);
        cooldowns = new Cooldowns(this);

        final BungeeLoader instance = EvvaLiaHolder.getInstance();
        final IUserDatabase userDatabase = EvvaLiaHolder.getCacheManager().getUserDatabase();
        final CacheManager cacheManager = EvvaLiaHolder.getCacheManager();

        final PluginConfig<?> messages = instance.getMessages();
        final ProxiedPlayer player = proxiedPlayer;

        instance.getProxy().getScheduler().runAsync(instance, new Runnable() {
            @Override
            public void run() {
                boolean connection = userDatabase.getDatabase().checkConnection();
                // A failed check still counts as connected when the database reports an open
                // connection.
                if (!connection && userDatabase.getDatabase().isConnected()) connection = true;

                if (!connection) {
                    // The kick runs as its own zero-delay task and the return ends the load, so
                    // this player never gets a cache entry.
                    instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                        public void run() {
                            instance.getLoggingProvider().error("SQL Connection is not available to load CacheUser of \"" + player.getName() + "\"");
                            player.disconnect(messages.getString("user-load-failed").replace("%reason%", "SQL Connection is not available"));
                        }

                    }, 0, TimeUnit.SECONDS);
                    return;
                }

                user.address = getAddress();
                // The address is refreshed just before, so the record passed in carries the
                // current one.
                user = userDatabase.createIfNotExists(user);

                if (user == null || user.uuid == null) {
                    instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                        public void run() {
                            player.disconnect(messages.getString("user-load-failed").replace("%reason%", "Failed to load user"));
                        }

                    }, 0, TimeUnit.SECONDS);
                    return;
                }

                instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                    public void run() {
                        // The entry is added only here, after the database step, so getCache
                        // returns null for this player until then.
                        if (user == null) return;
                        userDatabase.insertToCache(user, true);
                        cacheManager.getCacheUsers().put(proxiedPlayer.getUniqueId(), CacheUser.this);
                        // The player may have left while the database was being read; unloading
                        // right away keeps no entry for a disconnected player.
                        if (!player.isConnected()) CacheUser.this.unload();
                    }
                }, 0, TimeUnit.SECONDS);
            }
        });
    }

    @Override
    public void unload() {
        // The offline update, debug log and cache release all run before the map entry is removed,
        // so the entry stays reachable until its data is released.
        userDatabase.setUserOffline(user);
        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Descarregando CacheUser => \"" + proxiedPlayer.getName() + "\": " + this.toJson());

        this.unloadCaches();
        EvvaLiaHolder.getCacheManager().getCacheUsers().invalidate(proxiedPlayer.getUniqueId());
    }

    @Override
    public void executeIfCached(Class<?> type, Runnable runnable) {
        // The runnable runs on the calling thread, and only when a cache of that type is present.
        if (hasCache(type)) {
            runnable.run();
        }
    }

    @Override
    public void kickPlayer(String message) {
        // Both messaging helpers silently skip a null or disconnected player.
        if (proxiedPlayer == null || !proxiedPlayer.isConnected()) return;
        proxiedPlayer.disconnect(message);
    }

    @Override
    public void sendMessage(String message) {
        if (proxiedPlayer == null || !proxiedPlayer.isConnected()) return;
        proxiedPlayer.sendMessage(message);
    }
}
