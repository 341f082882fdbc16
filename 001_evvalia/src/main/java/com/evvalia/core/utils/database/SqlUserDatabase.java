/*
 * Keeps user records in one SQL table and mirrors them in two process-wide caches: one maps a UUID
 * to a User, the other maps a lowercase username to a UUID. Lookups try the caches first and fall
 * back to prepared queries; each row read is stored in both caches. createIfNotExists reconciles
 * an incoming User with a stored one by UUID or by name: it pushes UUID and name changes through
 * the updater helpers, then rewrites the row and the caches through mergeUser. Every SQL fragment,
 * column label and log text comes from decrypt, which builds its AES key once and caches each
 * string by index. The constructor sets the static instance and calls setup; the other methods use
 * the database field directly, so they need setup to have found an open database.
 */
package com.evvalia.core.utils.database;

import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.DateAPI;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.rowset.CachedRowSet;

/**
 * Static state (both caches, the instance and the decryption fields) is shared by every object of
 * this class, while database and pluginLoader belong to each object.
 */
public final class SqlUserDatabase implements IUserDatabase {

    /**
     * Source of the SQL database, the logging provider and the bungee-mode flag.
     */
    private final PluginLoader<?> pluginLoader;
    /**
     * Null until setup gets a database from the loader that is not null and not closed.
     */
    private AbstractDatabase database;
    /**
     * Decrypted once per object. On the very first call stringKeys is still null, so decrypt
     * builds the key holder itself and stores it for later calls.
     */
    private String tableName = (String) decrypt(new Object[]{stringKeys, 0, "XYLJ94n/XuXXz7QfWxh9ITPraPHBxPlL4Ai45Ih4VOw="});

    /**
     * Built with no size or time limit, so entries stay until they are replaced or invalidated.
     */
    private static final Cache<UUID, User> userCache = Caffeine.newBuilder().build();
    /**
     * Keys are always lowercased before put or get, so name lookups ignore case.
     */
    private static final Cache<String, UUID> nameToUuidCache = Caffeine.newBuilder().build();
    /**
     * Overwritten by each constructor call, so the most recently constructed object wins.
     */
    private static SqlUserDatabase instance;

    public SqlUserDatabase(PluginLoader<?> pluginLoader) {
        this.pluginLoader = pluginLoader;
        instance = this;
        setup();
    }

    /**
     * Returns null until a constructor has run.
     */
    public static SqlUserDatabase getInstance() {
        return instance;
    }

    public AbstractDatabase getDatabase() {
        return database;
    }

    public PluginLoader<?> getPluginLoader() {
        return pluginLoader;
    }

    /**
     * A repeated call while the held database is open returns at once, so setupTables is not run
     * again.
     */
    public void setup() {
        // A null database leaves the field null, so a later call tries again. A closed one is
        // fetched again on a later call, so the tables are created once it is open.
        if (database != null && !database.isClosed()) {
            return;
        }

        // Asked for again each time the held database is null or closed.
        database = pluginLoader.getSqlDatabase();

        if (database == null || database.isClosed()) {
            return;
        }

        setupTables();
    }

    /**
     * Logs a debug line, then runs one parameterless update built from decrypted fragments around
     * tableName. It dereferences database, so it is only reached after setup has seen an open
     * database.
     */
    public void setupTables() {
        getPluginLoader().getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 1, "Qi73WnGFMyrmNnxakHZcPSpkNyLo9gONpSoThiYv+MdLRKfP98HMlZJp5TsrSCVa"})
                + (String) decrypt(new Object[]{stringKeys, 2, "I9BXEQxlQRwKYne3LTgIb7Alky396DXmUewjmjcsTyY="}));

        database.update(
                (String) decrypt(new Object[]{stringKeys, 3, "H5kBLoYXZbqqOTea/Wh3v7boee2g6tah+HCafxVNwyTqArbCCBgpcz1M7KgLNCGj"})
                + (String) decrypt(new Object[]{stringKeys, 4, "UYch/ajnbT5V2t2hMBOX+gxb3lRLfUCwbbiIzMv736k="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 5, "mEUlbdRGxIeth/deeP7o7kmmd7HRflvglcT9rQwvKKIVT+QEsm4DQxSGVMMxz3bmdqzA2PWSP0te3UcwQcSUcbF8puD4M61AT1axTo2T5oAHCI3Z2/wmVeu8k9rxUcdy"})
                + (String) decrypt(new Object[]{stringKeys, 6, "ajYtigieUJ0D2qFa3FHC393Xb9qvmVLNSE9OVSLuMYA="}),
                new Object[0]);
    }

    /**
     * Resolves the incoming user first by UUID and then by username. On a match it moves the
     * stored UUID or name to the incoming values and merges the remaining fields. With no match it
     * inserts a new row, except in bungee mode, where it returns null. It also returns null when
     * the connection check fails.
     */
    public User createIfNotExists(User user) {
        if (!database.checkConnection()) {
            return null;
        }

        User existingUser = findUser(user.uuid);
        if (existingUser != null) {
            // Captured before any field is overwritten, so mergeUser can still address the row
            // under the key it had.
            UUID oldUuid = existingUser.uuid;
            if (user.username != null && !user.username.equals(existingUser.username)) {
                String oldUsername = existingUser.username;
                AbstractDatabase.UsernameUpdater.updateUsername(user.uuid, existingUser.username, user.username);
                if (oldUsername != null) {
                    // Dropping the old lowercase name stops lookups by the old name from hitting
                    // the cache.
                    nameToUuidCache.invalidate(oldUsername.toLowerCase());
                }
                existingUser.username = user.username;
            }
            if (user.uuid != null && !user.uuid.equals(existingUser.uuid)) {
                UUID oldId = existingUser.uuid;
                AbstractDatabase.UniqueIdUpdater.updateUniqueId(existingUser.uuid, user.uuid);
                // The User is re-cached under the new UUID by mergeUser, so only the stale key
                // needs removing here.
                userCache.invalidate(oldId);
                existingUser.uuid = user.uuid;
            }
            mergeUser(oldUuid, existingUser, user);
            return existingUser;
        }

        // Reached only when no user was found by UUID.
        User existingUserByName = findUser(user.username);
        if (existingUserByName != null) {
            UUID oldUuid = existingUserByName.uuid;
            // In this branch the UUID is moved before the name, unlike the branch above.
            // updateUsername therefore gets the incoming UUID, which is the key the record now
            // has.
            if (user.uuid != null && !user.uuid.equals(existingUserByName.uuid)) {
                UUID oldId = existingUserByName.uuid;
                AbstractDatabase.UniqueIdUpdater.updateUniqueId(existingUserByName.uuid, user.uuid);
                userCache.invalidate(oldId);
                existingUserByName.uuid = user.uuid;
            }
            if (user.username != null && !user.username.equals(existingUserByName.username)) {
                String oldUsername = existingUserByName.username;
                AbstractDatabase.UsernameUpdater.updateUsername(user.uuid, existingUserByName.username, user.username);
                if (oldUsername != null) {
                    nameToUuidCache.invalidate(oldUsername.toLowerCase());
                }
                existingUserByName.username = user.username;
            }
            mergeUser(oldUuid, existingUserByName, user);
            return existingUserByName;
        }

        // In bungee mode an unknown user is not inserted, and the caller gets null.
        if (isBungeeModeActive() && existingUserByName == null) {
            return null;
        }

        // One DateAPI instance serves as both the creation time and the first login.
        DateAPI date = new DateAPI();
        user.created = date;
        user.lastLogin = date;
        createPlayer(user);
        return user;
    }

    /**
     * Builds the insert values with fallbacks: an empty string for a missing date or address, and
     * a generated UUID for a missing one. It marks the user registered, inserts the row and caches
     * the user without changing the online flag.
     */
    public void createPlayer(User user) {
        String date = user.created != null ? user.created.getFormatted() : "";
        String username = user == null ? "" : user.getUsername();
        // A user with no UUID gets one from randomUuid whose high 64 bits are zero, so its text
        // starts with 00000000-0000-0000-.
        String uuid = user.uuid != null ? user.uuid.toString() : randomUuid().toString();
        String address = user.address != null ? user.address : "";

        if (user.uuid == null) {
            // Written back so the cache key and the in-memory user match the UUID stored in the
            // row.
            user.uuid = UUID.fromString(uuid);
        }

        user.setRegistered(true);

        // The five bound values go in the order uuid, username, address, then the same date string
        // twice.
        database.execute(
                (String) decrypt(new Object[]{stringKeys, 7, "RoHz0rw14cH8ZQhepFWFQ0dBB3h6JwsspnUhCki3C14="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 8, "Cyd2uVSlgvE8Pp/n+B9pqiCGjEea/1DcXkauabGQetTCCcIl+K2iBeKbZwTMl2OB"})
                + (String) decrypt(new Object[]{stringKeys, 9, "f0ZGA2ZPoivbRac6d+235Xmq6YcDrtVpT90GLiX3HIM="}),
                new Object[]{
                        uuid,
                        username,
                        address,
                        date,
                        date
                }
        );

        getPluginLoader().getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 10, "BUOKuScSv6mc1+8Fhwyv0WVZhadkGD52BlLQQ/6BFDY="}) + username
                + (String) decrypt(new Object[]{stringKeys, 11, "/rxQ1v+PBRCTIYr96BL3edFhuO17Ruqxf+WynfyIc7U="}));
        insertToCache(user, false);
    }

    // Keeps only the random low bits; the high bits are zero.
    private UUID randomUuid() {
        long mostSigBits = 0;
        return new UUID(mostSigBits, UUID.randomUUID().getLeastSignificantBits());
    }

    /**
     * Does nothing in bungee mode. Otherwise it stamps the current time as the last login and
     * writes asynchronously.
     */
    public void update(UUID uuid, String username, String address) {
        if (isBungeeModeActive()) {
            return;
        }
        executeRecordUpdate(uuid, username, address, new DateAPI(), true);
    }

    private void updateRecord(UUID uuid, String username, String address, DateAPI lastLoginDate) {
        executeRecordUpdate(uuid, username, address, lastLoginDate, true);
    }

    /**
     * Binds lastLogin, username, address and uuid in that order, with the UUID last for the row
     * match. Afterwards it refreshes the cached user, if one is cached; a user who is not cached
     * is left uncached.
     */
    private void executeRecordUpdate(UUID uuid, String username, String address, DateAPI lastLoginDate, boolean async) {
        String lastLogin = lastLoginDate.getFormatted();
        database.execute(async,
                (String) decrypt(new Object[]{stringKeys, 12, "0WYO5zQ42IDN5AC5Tu9/0UmTefyV5FR3oIk0i9+Cn/Q="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 13, "sbeFw8SnylzRk9MvsxUihbh3WcFV6kK9r5PqB+l94ittBZ222ZjMDK6VdccCVM+bTqODQabqZvXHdYqxjoAvKreLCFuBmDXIfP76GYV74PU="})
                + (String) decrypt(new Object[]{stringKeys, 14, "zAmv/1N4k4Aup22W2c+bIyr07mOOwIsuPTR+ZPlRuEI="}),
                new Object[]{
                        lastLogin,
                        username,
                        address,
                        uuid.toString()
                }
        );

        updateCache(uuid, username, address, lastLoginDate);
        getPluginLoader().getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 15, "fLP7fikwf7NZhbj9DXvNT4MA4iMGQDUqn8p0twHnKXo="}) + username
                + (String) decrypt(new Object[]{stringKeys, 16, "zusHEHcP2enbOzN4ePTU2+trkArfgP/Yxk+0ItfhQYs="}));
    }

    private void renameRecord(UUID uuid, UUID newUuid, String username, String address, DateAPI lastLoginDate) {
        executeRecordRename(uuid, newUuid, username, address, lastLoginDate, true);
    }

    /**
     * Falls back to a plain update when there is no new UUID or it equals the old one. Otherwise
     * it binds the old UUID and then the new one after the three field values, and refreshes any
     * cache entries under both keys.
     */
    private void executeRecordRename(UUID uuid, UUID newUuid, String username, String address, DateAPI lastLoginDate, boolean async) {
        if (newUuid == null || uuid.equals(newUuid)) {
            executeRecordUpdate(uuid, username, address, lastLoginDate, async);
            return;
        }

        String lastLogin = lastLoginDate.getFormatted();
        database.execute(async,
                (String) decrypt(new Object[]{stringKeys, 17, "DycmBocdzeVVFJsGUFtgsCkg1bESLIv2UxT5HJ7Lm38="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 18, "X4JplL93q2PNsRen9fZaAQWymIPoz95n8IMrFv+oMTQJJEHCsVxRg72a7t93WCXC7rJQ1+MwMLWdac+Oow9iOp7GrgUqYIWG5KeRBAmY+40="})
                + (String) decrypt(new Object[]{stringKeys, 19, "02gSzYq5FkNt0cp10SWa+Ss6imRMDmvUCvjsfN4VwK8DV8WuOL/x5Ly3iUed4qbM"}),
                new Object[]{
                        lastLogin,
                        username,
                        address,
                        uuid.toString(),
                        newUuid.toString()
                }
        );

        updateCache(uuid, username, address, lastLoginDate);
        updateCache(newUuid, username, address, lastLoginDate);
        getPluginLoader().getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 20, "CMdbwXW1VMi22E+B53zLW2zJ4v1tBxNNhcuMXa3k0ww="}) + username
                + (String) decrypt(new Object[]{stringKeys, 21, "+C8uHshBZp3O3XV8/pHfow/3qkJJ4SJTGH7brokwHi4="}));
    }

    /**
     * Incoming non-null values win and stored ones fill the gaps; the last login is always set to
     * now. For example, stored name n1 with address a1, merged with an incoming user that has a
     * null name and address a2, gives n1 and a2. The row is written synchronously (async false)
     * except in bungee mode. The in-memory user and both caches are updated in either case.
     */
    private void mergeUser(UUID existingUuid, User existingUser, User incomingUser) {
        if (existingUuid == null || existingUser == null || existingUser.uuid == null || incomingUser == null) {
            return;
        }

        String finalUsername = incomingUser.username != null ? incomingUser.username : existingUser.username;
        String finalAddress = incomingUser.address != null ? incomingUser.address : existingUser.address;
        DateAPI finalLastLogin = new DateAPI();

        // In bungee mode the database write is skipped, but the merged values still reach the
        // in-memory user and the caches below.
        if (!isBungeeModeActive()) {
            executeRecordRename(existingUuid, existingUser.uuid, finalUsername, finalAddress, finalLastLogin, false);
        }

        existingUser.username = finalUsername;
        existingUser.address = finalAddress;
        existingUser.lastLogin = finalLastLogin;
        insertToCache(existingUser, false);
    }

    /**
     * Only the Spigot platform can report bungee mode. An IllegalArgumentException from the loader
     * counts as off.
     */
    private boolean isBungeeModeActive() {
        if (!PluginPlatform.isSpigot()) {
            return false;
        }

        try {
            return pluginLoader.isBungeeMode();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Changes nothing unless the UUID is already cached. A null username leaves the name index
     * alone, while address and lastLogin are overwritten even when null.
     */
    private void updateCache(UUID uuid, String username, String address, DateAPI lastLoginDate) {
        User cachedUser = userCache.getIfPresent(uuid);
        if (cachedUser == null) {
            return;
        }

        if (username != null) {
            // The comparison ignores case, so a change that only alters case keeps the same
            // lowercase key and simply re-puts it.
            if (cachedUser.username != null && !cachedUser.username.equalsIgnoreCase(username)) {
                nameToUuidCache.invalidate(cachedUser.username.toLowerCase());
            }
            cachedUser.username = username;
            nameToUuidCache.put(username.toLowerCase(), uuid);
        }

        cachedUser.address = address;
        cachedUser.lastLogin = lastLoginDate;
    }

    /**
     * Picks a column label by inspecting the input for decrypted markers: two or more occurrences
     * of one marker choose the first label, containing another marker chooses the second, and
     * anything else chooses the third. Only when the chosen label matches one decrypted comparison
     * string does it check the caches and swap the input for the stored spelling. The lookup then
     * goes through findBy.
     */
    public User findUser(String username) {
        String unusedLookup = (String) decrypt(new Object[]{stringKeys, 22, "pXIE3akxIINXgZ4GHzTvAjsFsEm6DfqROWsiEU8JNCQ="});
        String foundByType;
        if (StringUtils.countMatches(username, (String) decrypt(new Object[]{stringKeys, 23, "bFqhRX3bw4S52UDBqyOGpcx2Er5VDv2yQ6Wsx/RuyuY="})) >= 2) {
            foundByType = (String) decrypt(new Object[]{stringKeys, 24, "gQv8Y6qhGiTPz4kcL37OfTH3rCsokxwQvOTHH8Or9zU="});
        } else if (username.contains((String) decrypt(new Object[]{stringKeys, 25, "MfSk/G7yZcAf2bLIm5SDkIS1PgNVnpM2GKRcYqoiYbE="}))) {
            foundByType = (String) decrypt(new Object[]{stringKeys, 26, "BBPEBgMaQ6cyMGdj1qKBEgCEf0dfof+NHOBAuJbqOlw="});
        } else {
            foundByType = (String) decrypt(new Object[]{stringKeys, 27, "ku8DCGyu1XmuyxVKDY+VrnKJgqaSk0cGWViA1uAYm6o="});
        }
        if (foundByType.equalsIgnoreCase((String) decrypt(new Object[]{stringKeys, 28, "rgo6ggz4UPwoOPqk5HjIaUg2sD6mi5m8oGkoqrwzddQ="}))) {
            // A cache hit needs both maps: the name must map to a UUID, and that UUID must still
            // map to a User.
            UUID uuid = nameToUuidCache.getIfPresent(username.toLowerCase());
            if (uuid != null) {
                User user = userCache.getIfPresent(uuid);
                if (user != null) {
                    pluginLoader.getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 29, "P2kzNNPTvSbN9K8kHlnTvLIeB/CqBefHQV58iaPlNUb0EPPEUDO29xCbZmIAFOn3"})
                            + (String) decrypt(new Object[]{stringKeys, 30, "pDgbGutc8pIQzHuy964qY6k5/os+4bmQFt6j7N8HLXw="}) + uuid.toString()
                            + (String) decrypt(new Object[]{stringKeys, 31, "xccFweBFUaugI6oEUiHJ2xQpkv7bjOzm9MVkiTtrEhhudVqgjRC7KsnmtdSsBzXl"})
                            + (String) decrypt(new Object[]{stringKeys, 32, "bRcIpO8KgyQYDZwM3pFEJF2WJIGbbBAo/NiCOCBIfeM="}));
                    return user;
                }
            }

            // Replaces the input with the stored spelling. Null means no row matched ignoring
            // case, and the search ends there.
            username = getRealName(username);
            if (username == null) {
                return null;
            }
        }
        return findBy(foundByType, username);
    }

    /**
     * Checks the cache first, then confirms the row exists before querying it in full through
     * findBy under a decrypted column label.
     */
    public User findUser(UUID uuid) {
        User user = userCache.getIfPresent(uuid);
        if (user != null) {
            pluginLoader.getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 33, "EtARhpYcE6PbhOSeafzizxatOJJdhYd/uedFWPm22Lg="})
                    + (String) decrypt(new Object[]{stringKeys, 34, "1w3nd4UlT5dbqAvDRtJ7M39SE7TlwrWVAlsaO2mFz20="}) + uuid.toString()
                    + (String) decrypt(new Object[]{stringKeys, 35, "wd0JTQnbcTN8QHv4zZjR9MtS2QRVzJZx9W08ty6glWg="})
                    + (String) decrypt(new Object[]{stringKeys, 36, "ZtxU1ug1UopcZQZnrMB6MHsxj0xNPK9FjPnHKo0kung="}));
            return user;
        }

        if (!exists(uuid)) {
            return null;
        }
        return findBy((String) decrypt(new Object[]{stringKeys, 37, "cGJLJHd8SfejIcSnNhNAyQHfGuJrKhbCLel8dN9bxDI="}), uuid.toString());
    }

    /**
     * Queries with the lowercased name bound as the only parameter, then scans the returned rows.
     * It returns the first stored value that equals the input ignoring case. For example, an input
     * of "steve" against a stored "Steve" returns "Steve". It returns null on a null result set,
     * no match, or a logged SQLException.
     */
    public String getRealName(String name) {
        CachedRowSet rs = getDatabase().query(
                (String) decrypt(new Object[]{stringKeys, 38, "MG9+OiqLTcfZ7c5fCY3YjIBItr74p3NTeH3x96Yg66Qbizu1UKRANPWNsteLsZt3"})
                + (String) decrypt(new Object[]{stringKeys, 39, "aGyUaua23gr1x4mXUjAW9pLxhAi7GpcbpGDzTaXLr9A="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 40, "/5tZ1RcFG2NT4haYKnwuVcpecL7FGCUchV8Xt/thaSoSijGNzCoZiXMm9nz91NVH"})
                + (String) decrypt(new Object[]{stringKeys, 41, "q7TZcLZztERQXmezSxIvxToIADADAcU6/3xbQdv81WA="}),
                new Object[]{name.toLowerCase()}
        );

        if (rs == null) {
            return null;
        }

        try {
            // Rewinds the cursor to before the first row so the loop sees every row.
            rs.beforeFirst();
            while (rs.next()) {
                String result = rs.getString((String) decrypt(new Object[]{stringKeys, 42, "8pjIaD6uwcnWvS6gnilG920MHAB/qeQeHzpQ0uImqsQ="}));

                if (result.equalsIgnoreCase(name)) {
                    return result;
                }
            }
        } catch (SQLException error) {
            pluginLoader.getLoggingProvider().severe((String) decrypt(new Object[]{stringKeys, 43, "97mnoUd8jRIoQfU8wQnUQfXnqz2juuyq9V+3GXUJ1JCXfntEIfQCMUFJMNbNRiR1"})
                    + (String) decrypt(new Object[]{stringKeys, 44, "lPqp3g8AfZiCnt9AEw7UE9Do6bDMK2HN+IHY7SpukpY="}) + error);
        }

        return null;
    }

    /**
     * Tries the matching cache for the two recognised labels. Otherwise, or on a cache miss, it
     * queries with the column text placed into the statement and the lowercased value bound as the
     * parameter. Only the first row is read and cached. It returns null when no row matches or an
     * SQLException is logged.
     */
    public User findBy(String column, String name) {
        User user = null;
        if (column.equalsIgnoreCase((String) decrypt(new Object[]{stringKeys, 45, "EfTijQ5wLctY2R9ctm0oG75WuZUQt5cgrJUTfVq0H+k="}))) {
            UUID uuid = nameToUuidCache.getIfPresent(name.toLowerCase());
            if (uuid != null) {
                user = userCache.getIfPresent(uuid);
            }
        } else if (column.equalsIgnoreCase((String) decrypt(new Object[]{stringKeys, 46, "qjyjJP+O77ZW8B1MRmT5Wl8ExZyZ2DWmcBKGPIxeWhA="}))) {
            // UUID.fromString throws on malformed text, so for this label the value must be a UUID
            // string.
            user = userCache.getIfPresent(UUID.fromString(name));
        }

        if (user != null) {
            pluginLoader.getLoggingProvider().debug((String) decrypt(new Object[]{stringKeys, 47, "xFwW1KIJHcCeVkjzKjpq39kDQpYh4TSPRl293rA9yJ4BJEiC50iVfggj911CpiHJ"})
                    + (String) decrypt(new Object[]{stringKeys, 48, "uEEVo+5G9WNzAK4HqIp1KXxDummy3fJn0Xz/zZWtS48="}) + name
                    + (String) decrypt(new Object[]{stringKeys, 49, "zUYtDwHu2MMteUt20x6VpPx+BeSOH/9nKVzqNr/FjOM="})
                    + (String) decrypt(new Object[]{stringKeys, 50, "UnoV+FQkIliQvqxYlCln1k4QOjfA6mR5zBhmuVukxos="}));
            return user;
        }

        String query = (String) decrypt(new Object[]{stringKeys, 51, "k2y293IZcPJ4v3ND86sWfcwMi2H3vtfhZI1LXSuCe7U="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 52, "P2ivAJ98hEzkM3Jg6IH/+8OvPCcmHIOHrk/+XidTxd/db7k4jqtbgdxKB8/bxW2g"})
                + (String) decrypt(new Object[]{stringKeys, 53, "t04pew8PJeF70bGaUD0IJ+dPF7R3EQeEO/CEmt1O29Q="})
                + column
                + (String) decrypt(new Object[]{stringKeys, 54, "M7OTU44C4yb7tiF5C3duq91fzgv9QcGmspNFZDr7EUg="});

        // Try-with-resources closes both the statement and the result set, even when reading a row
        // fails.
        try (PreparedStatement statement = database.prepareStatement(query, new Object[0])) {
            // The bound value is lowercased whatever case the caller passed.
            statement.setString(1, name.toLowerCase());

            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    String uuid = rs.getString((String) decrypt(new Object[]{stringKeys, 55, "lRN3hH0/KIO/LuxsfKWBfF8tGst/eVjWJ/bXwOF5tN4="}));
                    String realUsername = rs.getString((String) decrypt(new Object[]{stringKeys, 56, "BnbOUZWmKq1qvHbtn0PfiIXcTkKB3i6VoVUQn8g+7Rc="}));
                    String address = rs.getString((String) decrypt(new Object[]{stringKeys, 57, "BdlyxM4mnwGwoZ1stmdIooDU7nlQIgj/XBxQM02gHA0="}));
                    String createdStr = rs.getString((String) decrypt(new Object[]{stringKeys, 58, "RfMNcY4KphZlZDDkXqeqt6E2pkHcgNnjjzo72u3oVq0="}));
                    String lastLoginStr = rs.getString((String) decrypt(new Object[]{stringKeys, 59, "bCPZyYOxy8e1odVi+Vbyq1fjKZHmeZmRO/HGdmGfaWI="}));

                    // An empty or null UUID column leaves the new User with a null UUID.
                    UUID parsedUuid = null;
                    if (uuid != null && !uuid.isEmpty()) {
                        parsedUuid = UUID.fromString(uuid);
                    }

                    // The created text is always wrapped in a DateAPI, while a null last-login
                    // column stays null.
                    user = new User(
                            parsedUuid,
                            realUsername,
                            address,
                            new DateAPI(createdStr),
                            lastLoginStr != null ? new DateAPI(lastLoginStr) : null
                    );
                    insertToCache(user, false);
                }
            }
        } catch (SQLException e) {
            pluginLoader.getLoggingProvider().severe((String) decrypt(new Object[]{stringKeys, 60, "2bGFxC8aVDxIeHInVpTk7HN26U7EV6qVKYZHDStJDsu31EZY7IJ4jwTQW7gisGK5"})
                    + (String) decrypt(new Object[]{stringKeys, 61, "EGHAeX5s0Tq3fArmZ77MSYGs7+zr1erPyiywT60ph1I="}) + e);
        }

        return user;
    }

    @Override
    public List<User> findUsersBy(String column, String value) {
        if (column == null || value == null || value.isEmpty()) {
            return new ArrayList<>();
        }

        List<User> users = new ArrayList<>();
        String query = (String) decrypt(new Object[]{stringKeys, 62, "trPUXm4d8LySGcLY8jECo9GgMKAxIlpsOoFkT1kTu9QUscBPfUb2ongGg3604pVf0Qg4alJAij2jn9dyu2WJ/g=="})
                + (String) decrypt(new Object[]{stringKeys, 63, "+C0xO1HCQ2fnUJJ4v/YkvMDcdGt7mCF6bUC1q7Erc7Q="})
                + tableName
                + (String) decrypt(new Object[]{stringKeys, 64, "D4LC7DUt1723Ou7Qd0lECQ6WOl19BC0Qdqj+v2Cd9GM="})
                + column
                + (String) decrypt(new Object[]{stringKeys, 65, "Zyl0KuAUl9vVaumIkXBCvWfIb7N0xq33hPZJHoR/JZc="});

        try (PreparedStatement statement = database.prepareStatement(query, new Object[]{value});
             ResultSet rs = statement.executeQuery()) {

            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString((String) decrypt(new Object[]{stringKeys, 66, "8Bjmi+RLuLA5FHZyTpwHx2MWEJzHCr897iacQ9Cf4Mc="})));
                String realUsername = rs.getString((String) decrypt(new Object[]{stringKeys, 67, "rqaVGwPj/syECYM6cLiRHinX0YVbO9M1NPAcwzK1KtU="}));
                String address = rs.getString((String) decrypt(new Object[]{stringKeys, 68, "3QN1mAgv2vAGIXikzGKFPEeNzwF29zZf/JLJYc47jDk="}));
                String createdStr = rs.getString((String) decrypt(new Object[]{stringKeys, 69, "7cdaIldFPACE5bBmJQO4+EWsd3s/XczC4lE+eA9gCGU="}));
                String lastLoginStr = rs.getString((String) decrypt(new Object[]{stringKeys, 70, "0h1BnTkbkavzFgsEOSAcrm8kuFFaJdZcouvLSgnHooo="}));

                users.add(new User(
                        uuid,
                        realUsername,
                        address,
                        new DateAPI(createdStr),
                        new DateAPI(lastLoginStr)
                ));
            }
        } catch (SQLException e) {
            pluginLoader.getLoggingProvider().severe((String) decrypt(new Object[]{stringKeys, 71, "eDzMuFe9evGGOof8MesoM5WCn/+wxyNkHgNMT/VEDVpnLkjUQ0MFONy/jJQzKHUF"})
                    + (String) decrypt(new Object[]{stringKeys, 72, "2vAh2I6LCL5WbBH9jhbWxDsQ+nLkEZiOI51UvsaepHw="}) + e);
        }

        return users;
    }

    /**
     * Delegates to database.contains with the table name plus a decrypted suffix, a decrypted
     * column and the value. Any exception is printed and treated as not found.
     */
    public boolean exists(String username) {
        try {
            return database.contains(
                    tableName + (String) decrypt(new Object[]{stringKeys, 73, "Mjg3S2njOJdbu1bfS+lXl9EoHCslE+GaBGp24wVvRCo="}),
                    (String) decrypt(new Object[]{stringKeys, 74, "XXNYHX4uvAE7+55WIp9cm1yH+VdtVVqLAANsW80OT9E="}),
                    username
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same check keyed by the UUID string; a null UUID fails at toString, is caught, and yields
     * false.
     */
    public boolean exists(UUID uuid) {
        try {
            return database.contains(
                    tableName + (String) decrypt(new Object[]{stringKeys, 75, "3o4W37iIRkiJ9BrL7rmKe7lqJcKwcJPHTPYu+VO/j04="}),
                    (String) decrypt(new Object[]{stringKeys, 76, "c/rckjq5bWwrrSxoEJEi6pepAuJIKTdOI96jdXOqwnI="}),
                    uuid.toString()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * setOnline only ever sets the flag to true, never back to false. Both maps are written, so
     * the user needs a non-null UUID and username.
     */
    public void insertToCache(User user, boolean setOnline) {
        if (setOnline) {
            user.online = true;
        }

        userCache.put(user.getUniqueId(), user);
        nameToUuidCache.put(user.username.toLowerCase(), user.getUniqueId());
    }

    /**
     * Clears the flag on the given object and on the cached copy, which may be the same object.
     */
    public void setUserOffline(User user) {
        user.online = false;

        User cachedUser = userCache.getIfPresent(user.getUniqueId());
        if (cachedUser != null) {
            cachedUser.online = false;
        }
    }

    /**
     * Removes both index entries; the username must be non-null for the lowercase key.
     */
    public void invalidateCache(User user) {
        userCache.invalidate(user.uuid);
        nameToUuidCache.invalidate(user.username.toLowerCase());
    }

    /**
     * AES key derived once by decrypt and then reused for every string.
     */
    private static Object secretKey;
    /**
     * One slot per decrypted string, indexed 0 to 76, filled lazily.
     */
    private static Object[] stringCache;
    /**
     * The first element holds the leading key bytes; it is created on the first decrypt call if no
     * holder is passed.
     */
    private static Object[] stringKeys;

    /**
     * Decrypts an embedded string and caches it by index.
     * Expects {key holder, index, Base64 of a 16-byte IV followed by the AES/CBC ciphertext}.
     */
    public static Object decrypt(Object[] arguments) {
        try {
            int index = (int) arguments[1];
            String encrypted = (String) arguments[2];
            Object holder = arguments[0];

            Object[] cache = stringCache;
            // Allocated on first use. An index of 77 or more throws, and that error is rethrown
            // below.
            if (cache == null) {
                cache = new Object[77];
                stringCache = cache;
            }

            Object value = cache[index];
            if (value == null) {
                // A null holder is only expected on the first call, when the stringKeys field has
                // not been set yet.
                Object[] keys = (Object[]) holder;
                if (keys == null) {
                    keys = new Object[1];
                    stringKeys = keys;
                    keys[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }

                byte[] keyStart = (byte[]) keys[0];
                // The two byte parts are joined into the password for PBKDF2 with HMAC-SHA1, using
                // a fixed salt and 21 iterations. The 256-bit output becomes an AES-256 key.
                if (secretKey == null) {
                    byte[] keyEnd = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] key = new byte[keyStart.length + keyEnd.length];
                    System.arraycopy(keyStart, 0, key, 0, keyStart.length);
                    System.arraycopy(keyEnd, 0, key, keyStart.length, keyEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    PBEKeySpec spec = new PBEKeySpec(new String(key, StandardCharsets.UTF_8).toCharArray(), salt, 21, 256);
                    SecretKey tmp = factory.generateSecret(spec);
                    secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
                }

                // For example, a 44-character Base64 argument ending in one '=' decodes to 32
                // bytes: a 16-byte IV and one 16-byte cipher block, which after PKCS5 unpadding
                // holds at most 15 plaintext bytes.
                byte[] data = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] ciphertext = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] plaintext = cipher.doFinal(ciphertext);
                value = new String(plaintext, StandardCharsets.UTF_8);
                // Concurrent first calls for the same index may each decrypt, but they store
                // identical text.
                stringCache[index] = value;
            }

            return value;
        } catch (Throwable t) {
            // Any failure, such as a wrong key, bad padding or a bad index, reaches the caller as
            // the original throwable without being wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
