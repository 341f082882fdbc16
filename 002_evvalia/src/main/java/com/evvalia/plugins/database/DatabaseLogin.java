package com.evvalia.plugins.database;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;

/**
 * Where and as whom a MySQL database is reached, read from the "database" section of a plugin's
 * default config.
 */
public class DatabaseLogin {

    private final String host;
    private final int port;
    private final String database;
    private final String user;
    private final String password;

    public DatabaseLogin(String host, int port, String database, String user, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    public static DatabaseLogin from(PluginLoader<?> pluginLoader) {
        PluginConfig<?> config = pluginLoader.getDefaultConfig();
        return new DatabaseLogin(config.getString("database.host"), config.getInt("database.port", 3306),
                config.getString("database.database"), config.getString("database.user"), config.getString("database.password"));
    }

    public String getHostAndPort() {
        return host + ":" + port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
