/*
 * Per-player cache entry for a Velocity player, wrapping the proxy Player and a UniversalPlayer
 * built from it. load builds a User record, checks the database connection, creates or fetches the
 * stored record and registers this object in CacheManager's map under the player's UUID; any
 * failure disconnects the player with the user-load-failed message instead. unload writes name and
 * address back, marks the user offline, clears child caches and drops the map entry.
 */
package com.evvalia.core.platform.velocity.cache;

import com.evvalia.core.platform.commons.cache.cooldown.Cooldowns;
import com.evvalia.core.platform.commons.cache.player.AbstractCacheUser;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.core.platform.velocity.EvvaLiaHolder;
import com.evvalia.core.platform.velocity.manager.CacheManager;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.commons.resources.player.BedrockCompatibility;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class CacheUser extends AbstractCacheUser<Player> {

    /**
     * Read once when the class loads, so EvvaLiaHolder must hold the loader before CacheUser
     * is first used.
     */
    public static final VelocityLoader instance = EvvaLiaHolder.getInstance();
    private final Player player;
    private final UniversalPlayer<?> universalPlayer;

    public CacheUser(Player player) {
        super(player);
        this.player = player;
        this.universalPlayer = UniversalPlayer.of(player);
    }

    /**
     * Returns null when the player is inactive or not loaded, as CacheManager.getCache(Player)
     * decides.
     */
    public static CacheUser getCache(Player player) {
        return EvvaLiaHolder.getCacheManager().getCache(player);
    }

    public static <T> T getCache(Player player, Class<?> clazz) {
        return EvvaLiaHolder.getCacheManager().getCache(player, clazz);
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public String getName() {
        return player.getUsername();
    }

    @Override
    public UUID getUniqueId() {
        // A null player yields a new random UUID on every call, so two calls never match.
        return player != null ? player.getUniqueId() : UUID.randomUUID();
    }

    @Override
    public boolean hasAdminPermission() {
        // A null player counts as admin, which makes hasPermission true for any node.
        if (player == null) return true;
        return player.hasPermission("*");
    }

    @Override
    public boolean hasPermission(String permission) {
        // Null or empty nodes always pass, e.g. hasPermission("") is true even without "*".
        return permission == null || permission.isEmpty() || hasAdminPermission() ||
                (player != null && player.hasPermission(permission));
    }

    @Override
    public boolean isOnline() {
        return player != null && player.isActive();
    }

    @Override
    public boolean isVanish() {
        return false;
    }

    @Override
    public String getAddress() {
        // Requires a non-null player; yields the remote IP without the port.
        return player.getRemoteAddress().getAddress().getHostAddress();
    }

    @Override
    public void load() {
        instance.getProxy();
        final IUserDatabase userDatabase = EvvaLiaHolder.getCacheManager().getUserDatabase();
        final CacheManager cacheManager = EvvaLiaHolder.getCacheManager();
        final PluginConfig<?> messages = instance.getMessages();

        // Cooldowns are created before the connection check, so they exist even when loading stops
        // below.
        this.user =  new User(player.getUniqueId(), player.getUsername(), this.getAddress(), null, null);
        cooldowns = new Cooldowns(this);

        // Either check passing is enough: checkConnection false but isConnected true still
        // continues.
        boolean connection = userDatabase.getDatabase().checkConnection();
        if (!connection && userDatabase.getDatabase().isConnected()) {
            connection = true;
        }

        // On this path the object is never put in the map, so getCache later returns null for the
        // player.
        if (!connection) {
            universalPlayer.disconnect(messages.getString("user-load-failed")
                            .replace("%reason%", "SQL Connection is not available"));
            return;
        }

        user.address = getAddress();
        // The returned record replaces user; a null result or one without uuid counts as failure
        // below.
        this.user = userDatabase.createIfNotExists(user);

        if (user != null && user.uuid != null) {
            // Only a record with a uuid is cached in the database layer and registered under the
            // UUID key CacheManager looks up.
            userDatabase.insertToCache(user, true);
            cacheManager.getCacheUsers().put(player.getUniqueId(), this);
        } else {
            universalPlayer
                    .disconnect(messages.getString("user-load-failed")
                            .replace("%reason%", "Failed to load user"));
        }
    }

    @Override
    public void unload() {
        final IUserDatabase userDatabase = EvvaLiaHolder.getCacheManager().getUserDatabase();
        // Write-back needs a record with a uuid from load; logging, child cache clearing and map
        // removal run either way.
        if (user != null && user.uuid != null) {
            userDatabase.update(user.uuid, player.getUsername(), this.getAddress());
            userDatabase.setUserOffline(user);
        }

        instance.getLoggingProvider().debug("Descarregando CacheUser => \"" + player.getUsername() + "\": " + this.toJson());
        unloadCaches();
        EvvaLiaHolder.getCacheManager().getCacheUsers().invalidate(player.getUniqueId());
    }

    @Override
    public void executeIfCached(Class<?> type, Runnable runnable) {
        // Runs the task on the caller's thread, and only when a child cache of that type is held.
        if (hasCache(type)) {
            runnable.run();
        }
    }

    @Override
    public void kickPlayer(String message) {
        if (player == null || !player.isActive()) return;
        universalPlayer.disconnect(message);
    }

    @Override
    public void sendMessage(String message) {
        if (player == null || !player.isActive()) return;
        universalPlayer.sendMessage(message);
    }

    public boolean isBedrock() {
        return isBedrock(player);
    }

    public static boolean isBedrock(Player player) {
        // A null player is never Bedrock; otherwise BedrockCompatibility decides by UUID.
        return player != null && BedrockCompatibility.isBedrockPlayer(player.getUniqueId());
    }
}
