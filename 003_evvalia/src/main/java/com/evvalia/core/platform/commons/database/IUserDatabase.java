/*
 * Declares the user storage contract: table setup; creating, finding and updating user records by
 * name, UUID or column; and keeping a user cache in step with them.
 */
package com.evvalia.core.platform.commons.database;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.database.DatabaseConstructor;

import java.util.List;
import java.util.UUID;

public interface IUserDatabase extends DatabaseConstructor {

    /**
     * Delegates to the current cache manager, so this returns null until a database has been given
     * to it with setUserDatabase.
     */
    static IUserDatabase getInstance() {
        return AbstractCacheManager.getInstance().getUserDatabase();
    }

    AbstractDatabase getDatabase();
    @Override
    PluginLoader<?> getPluginLoader();

    @Override
    void setup();
    void setupTables();

    User createIfNotExists(User user);
    void createPlayer(User user);

    void update(UUID uuid, String column, String value);
    User findUser(String name);
    User findUser(UUID uuid);
    String getRealName(String name);
    User findBy(String column, String value);
    List<User> findUsersBy(String column, String value);
    boolean exists(String name);
    boolean exists(UUID uuid);
    void insertToCache(User user, boolean createdNow);
    void setUserOffline(User user);
    void invalidateCache(User user);
}
