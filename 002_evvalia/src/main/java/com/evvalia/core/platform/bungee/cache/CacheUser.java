/*
 * Wraps a BungeeCord player as that player's cache entry, using the state kept by
 * AbstractCacheUser (user, cooldowns, database). load builds a placeholder User, then on an async
 * task checks the database and creates or fetches the stored record. Scheduled tasks then either
 * disconnect the player with the "user-load-failed" message or register this entry under the
 * player's UUID in the cache manager's map. unload marks the user offline, unloads the per-type
 * caches and removes the map entry. The static getCache helpers go through EvvaLiaHolder, so its
 * init must already have run.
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
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CacheUser extends AbstractCacheUser<ProxiedPlayer> {

    /**
     * Set once, when the class initializes; if that happens before EvvaLiaHolder.init, this stays
     * null.
     */
    public static final BungeeLoader instance = EvvaLiaHolder.getInstance();
    private final ProxiedPlayer proxiedPlayer;

    /**
     * Construtor para criar um novo CacheUser
     *
     * @param proxiedPlayer ProxiedPlayer
     */
    public CacheUser(ProxiedPlayer proxiedPlayer) {
        super(proxiedPlayer);
        this.proxiedPlayer = proxiedPlayer;
    }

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
        // With no player, each call returns a new random UUID, so two calls give different values.
        return proxiedPlayer != null ? proxiedPlayer.getUniqueId() : UUID.randomUUID();
    }

    @Override
    public boolean hasAdminPermission() {
        // With no player, the admin check passes.
        if (proxiedPlayer == null) return true;
        return proxiedPlayer.hasPermission("*");
    }

    @Override
    public boolean hasPermission(String permission) {
        // A null or empty permission always passes, and a holder of "*" passes any permission.
        return permission == null || permission.isEmpty() || (hasAdminPermission() || proxiedPlayer != null && proxiedPlayer.hasPermission(permission));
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

        // The last two constructor arguments are null; this object is what createIfNotExists
        // receives and may replace.
        user = new User(proxiedPlayer.getUniqueId(), proxiedPlayer.getName(), getAddress(), null, null);
        cooldowns = new Cooldowns(this);

        final BungeeLoader instance = EvvaLiaHolder.getInstance();
        final IUserDatabase userDatabase = EvvaLiaHolder.getCacheManager().getUserDatabase();
        final CacheManager cacheManager = EvvaLiaHolder.getCacheManager();
        final PluginConfig<?> messages = instance.getMessages();
        final ProxiedPlayer player = proxiedPlayer;

        // Database work runs off the caller's thread, and each reaction that touches the player is
        // handed back through schedule with zero delay.
        instance.getProxy().getScheduler().runAsync(instance, new Runnable() {
            @Override
            public void run() {
                boolean connection = userDatabase.getDatabase().checkConnection();
                // A failed check still counts as available if the database reports itself
                // connected.
                if (!connection && userDatabase.getDatabase().isConnected()) connection = true;
                if (!connection) {
                    instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                        @Override
                        public void run() {
                            instance.getLoggingProvider().error("SQL Connection is not available to load CacheUser of \"" + player.getName() + "\"");
                            player.disconnect(messages.getString("user-load-failed").replace("%reason%", "SQL Connection is not available"));
                        }
                    }, 0, TimeUnit.SECONDS);
                    return;
                }
                user.address = getAddress();
                // The record returned by the database replaces the placeholder; a null result or a
                // null uuid is treated as a failed load.
                user = userDatabase.createIfNotExists(user);
                if (user == null || user.uuid == null) {
                    instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                        @Override
                        public void run() {
                            player.disconnect(messages.getString("user-load-failed").replace("%reason%", "Failed to load user"));
                        }
                    }, 0, TimeUnit.SECONDS);
                    return;
                }
                instance.getProxy().getScheduler().schedule(instance, new Runnable() {
                    @Override
                    public void run() {
                        // The player may have left while the async task ran; in that case nothing
                        // is cached, so no entry outlives the connection.
                        if (user == null || !proxiedPlayer.isConnected()) return;
                        userDatabase.insertToCache(user, true);
                        // Only from this point can getCache by UUID find this user.
                        cacheManager.getCacheUsers().put(proxiedPlayer.getUniqueId(), CacheUser.this);
                    }
                }, 0, TimeUnit.SECONDS);
            }
        });
    }

    @Override
    public void unload() {
        userDatabase.setUserOffline(user);
        EvvaLiaHolder.getInstance().getLoggingProvider().debug("Descarregando CacheUser => \"" + proxiedPlayer.getName() + "\": " + toJson());
        unloadCaches();
        // The map entry is removed last, so lookups still find this user while it is being
        // unloaded.
        EvvaLiaHolder.getCacheManager().getCacheUsers().invalidate(proxiedPlayer.getUniqueId());
    }

    @Override
    public void executeIfCached(Class<?> type, Runnable runnable) {
        // The runnable runs at once on the calling thread, and only if a cache of that type
        // exists; otherwise it is dropped.
        if (hasCache(type)) runnable.run();
    }

    @Override
    public void kickPlayer(String message) {
        if (proxiedPlayer != null && proxiedPlayer.isConnected()) {
            proxiedPlayer.disconnect(message);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (proxiedPlayer != null && proxiedPlayer.isConnected()) {
            proxiedPlayer.sendMessage(message);
        }
    }

    public boolean isBedrock() {
        return isBedrock(proxiedPlayer);
    }

    public static boolean isBedrock(ProxiedPlayer player) {
        // Detection is by UUID; a null player counts as not Bedrock.
        return player != null && BedrockCompatibility.isBedrockPlayer(player.getUniqueId());
    }

}
