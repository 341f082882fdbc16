/*
 * Holds one player's record and fills text placeholders from it. The constructor takes values
 * already known. The address, creation date, last login and skin getters fall back to reading the
 * evvalia_users row by UUID, or to the skin lookup, and store what they read in the public fields.
 * The static findBy methods hand lookups to the IUserDatabase instance. The placeholder hooks call
 * these getters, so applying placeholders can trigger database reads.
 */
package com.evvalia.plugins.cache.objects;

import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.platform.bukkit.resources.items.MojangSkin;
import com.evvalia.plugins.platform.commons.resources.DateAPI;
import com.evvalia.plugins.platform.commons.resources.strings.StringHooks;

import java.util.UUID;

/**
 * This class represents a user!
 */
public class User {

    /**
     * Resolved once when the class loads, so the core plugin's SQL database must already exist
     * before User is first touched.
     */
    @SuppressWarnings("all")
    private final static AbstractDatabase database = PluginLoader.getCore().getSqlDatabase();
    public boolean online;
    public UUID uuid;
    public String username;
    public String address;
    public DateAPI created;
    public DateAPI lastLogin;
    public MojangSkin mojangSkin;
    private StringHooks hooks;
    private boolean registered;

    public User(UUID uuid, String username, String address, DateAPI created, DateAPI lastLogin) {
        this.uuid = uuid;
        this.username = username;
        this.address = address;
        this.created = created;
        this.lastLogin = lastLogin;
        // Each hook returns an empty string instead of failing when its value is null; the
        // address, created and lastLogin hooks go through getters that may first load the value
        // from the database.
        this.hooks = new StringHooks("user"
                , new StringHooks.Hook("uuid", s -> (getUniqueId() == null) ? "" : getUniqueId().toString())
                , new StringHooks.Hook("player", s -> (getUsername() == null) ? "" : getUsername())
                , new StringHooks.Hook("address", s -> (getAddress() == null) ? "" : getAddress())
                , new StringHooks.Hook("created", s -> (getCreated() == null) ? "" : getCreated().getFormatted("às"))
                , new StringHooks.Hook("lastLogin", s -> (getLastLogin() == null) ? "" : getLastLogin().getFormatted("às"))
        );
    }

    /**
     * The three findBy overloads only forward to the IUserDatabase singleton; what a miss returns
     * is decided there.
     */
    public static User findBy(UUID uuid) {
        return IUserDatabase.getInstance().findUser(uuid);
    }

    public static User findBy(String value) {
        return IUserDatabase.getInstance().findUser(value);
    }

    public static User findBy(String column, String value) {
        return IUserDatabase.getInstance().findBy(column, value);
    }

    /**
     * Whether the record was created for this user now, rather than found in the database.
     */
    public boolean isForcedRegistered() {
        return registered;
    }

    /**
     * Read back by isForcedRegistered; the flag stays false until this is called.
     */
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public UUID getUniqueId() {
        return this.uuid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getAddress() {
        // The stored address is reused only while the user is online and it is non-null; otherwise
        // the column is read again and stored, so a row without an address leaves the field null.
        // A null uuid fails here with a NullPointerException.
        return this.online && this.address != null ? this.address : (this.address = database.get("evvalia_users", "uuid", this.uuid.toString(), "address", String.class));
    }

    public DateAPI getCreated() {
        // Loaded at most once: after the first call the field is returned as is, whether or not
        // the user is online.
        if (this.created == null) {
            this.created = new DateAPI(database.get("evvalia_users", "uuid", this.uuid.toString(), "createDate", String.class));
        }

        return this.created;
    }

    public DateAPI getLastLogin() {
        // Same rule as getAddress: an offline user, or a missing value, rereads the lastLogin
        // column on every call and wraps it in a new DateAPI.
        return this.online && this.lastLogin != null ? this.lastLogin : (this.lastLogin = new DateAPI(database.get("evvalia_users", "uuid", this.uuid.toString(), "lastLogin", String.class)));
    }

    public MojangSkin getMojangSkin() {
        // The stored skin is reused only while MojangSkin still reports a cache entry for this
        // username; otherwise the lookup result is joined on the calling thread, cast and stored.
        return this.mojangSkin != null && MojangSkin.hasCache(this.username) ? this.mojangSkin : (this.mojangSkin = (MojangSkin) MojangSkin.processSkinAsync(this.username).join());
    }

    public String applyPlaceholders(String text) {
        return this.hooks.process(text);
    }
}
