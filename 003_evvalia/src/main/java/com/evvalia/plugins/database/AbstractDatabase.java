/*
 * Shares one JDBC Connection among helper methods for inserts, single-column lookups, existence
 * checks, counts and table creation, while subclasses supply opening, closing, the connection test
 * and the parameterised update, execute and query methods. Each helper first calls
 * checkConnection, which for MySQL asks openConnection to reconnect when the link is down, and
 * then goes on only if isConnected reports success. Failures inside the helpers are printed and
 * turned into null, false or -1 rather than thrown. A static manager, set once, builds instances
 * for plugins, and two nested classes push UUID and username changes to the evvalia_users table on
 * the core plugin's async runner.
 */
package com.evvalia.plugins.database;

import com.evvalia.plugins.PluginLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.sql.rowset.CachedRowSet;

/**
 * This is an abstracted representation of a database!
 * <p>
 * This class is to be extended in other classes!
 */
@SuppressWarnings("unused")
public abstract class AbstractDatabase {

    public static boolean legacy;
    /**
     * The static setup methods dereference this, so setDatabaseManager must have run before either
     * is called.
     */
    private static IDatabaseManager databaseManager;
    private final DatabaseType databaseType;
    private final PluginLoader<?> pluginLoader;
    private final DatabaseLogin databaseLogin;
    /**
     * DDL statements that createTable runs in list order; anything added after createTable has run
     * is not executed by it.
     */
    public ArrayList<String> tableStatements = new ArrayList<>();
    private ExecutorService executor;
    /**
     * Shared by every helper method; null until setConnection is called.
     */
    private Connection connection;

    public AbstractDatabase(DatabaseType databaseType, PluginLoader<?> pluginLoader) {
        this.databaseType = databaseType;
        // A plugin uses its own login only when its default config has a database section and
        // database.enable is true; a plugin without that section, or with enable false, uses the
        // core plugin's login.
        this.databaseLogin = pluginLoader.getDefaultConfig().contains("database") && pluginLoader.getDefaultConfig().getBoolean("database.enable") ? DatabaseLogin.from(pluginLoader) : DatabaseLogin.from(PluginLoader.getCore());
        this.pluginLoader = pluginLoader;
        this.executor = Executors.newCachedThreadPool();
    }

    public static AbstractDatabase setup(PluginLoader<?> plugin) {
        return databaseManager.setup(plugin);
    }

    public static AbstractDatabase setup(PluginLoader<?> plugin, DatabaseType databaseType) {
        return databaseManager.setup(plugin, databaseType);
    }

    public static IDatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public static void setDatabaseManager(IDatabaseManager databaseManager) {
        // The first manager set wins; later calls are ignored, including attempts to clear it with
        // null.
        if (AbstractDatabase.databaseManager != null) {
            return;
        }

        AbstractDatabase.databaseManager = databaseManager;
    }

    public PluginLoader<?> getPluginLoader() {
        return this.pluginLoader;
    }

    public DatabaseType getType() {
        return this.databaseType;
    }

    public DatabaseLogin getLogin() {
        return this.databaseLogin;
    }

    public Connection getConnection() {
        return this.connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public abstract void openConnection();

    public abstract void close() throws DatabaseException;

    public abstract boolean isConnected();

    public boolean isClosed() {
        return !this.isConnected();
    }

    /**
     * Decides whether checkConnection tests and reopens the connection or simply reports success.
     */
    public boolean isMySQL() {
        return this.databaseType == DatabaseType.MySQL;
    }

    /**
     * These three overloads default the async flag to true before handing off to the abstract
     * versions.
     */
    public void update(String sql, Object... vars) {
        this.update(true, sql, vars);
    }

    public void execute(String sql, Object... vars) {
        this.execute(true, sql, vars);
    }

    public CachedRowSet query(String sql, Object... vars) {
        return this.query(true, sql, vars);
    }

    public abstract void update(boolean async, String sql, Object... vars);

    public abstract void execute(boolean async, String sql, Object... vars);

    public abstract CachedRowSet query(boolean async, String sql, Object... vars);

    public abstract PreparedStatement prepareStatement(String sql, Object... vars) throws SQLException;

    /**
     * Derived from the plugin name in lower case, so a plugin named ExamplePlugin gets the table
     * name exampleplugin.
     */
    public String getTable() {
        return this.pluginLoader.getName().toLowerCase();
    }

    public ExecutorService getExecutor() {
        // Rebuilds a cached pool if the field has been cleared, so callers never receive null.
        ExecutorService service;
        if (this.executor == null) {
            this.executor = service = Executors.newCachedThreadPool();
        } else {
            service = this.executor;
        }

        return service;
    }

    public void executeAsyncUpdate(String update) {
        // A false result means checkConnection has already asked for a reconnect; the update goes
        // on only if that reconnect worked.
        if (!this.checkConnection() && !this.isConnected()) {
            return;
        } else {
            Statement s = null;

            try {
                // Runs on the calling thread: nothing here hands the work to the executor. The
                // statement is closed in the finally block even when the update fails, and an
                // SQLException is printed rather than rethrown.
                s = this.connection.createStatement();
                s.executeUpdate(update);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public void executeAsyncUpdate(String table, List<String> into, String changes) {
        // Column names are wrapped in backticks but changes is inserted verbatim, so it must
        // already be a comma-separated value list; columns uuid and username with changes 'a','b'
        // give INSERT INTO `t` (`uuid`,`username`) VALUES ('a','b').
        String intoResult = into.stream().map((s) -> {
            return "`" + s + "`";
        }).collect(Collectors.joining(","));
        this.executeAsyncUpdate("INSERT INTO `" + table + "` (" + intoResult + ") VALUES (" + changes + ")");
    }

    /**
     * Returns the open ResultSet of every row whose column where equals whereTo; the caller owns
     * it and must close it. Returns null if the connection check fails or an SQLException occurs.
     */
    public ResultSet executeQuery(String table, String where, String whereTo) {
        if (!this.checkConnection() && !this.isConnected()) {
            return null;
        } else {
            ResultSet set = null;

            try {
                PreparedStatement statement = this.connection.prepareStatement("SELECT * FROM `" + table + "` WHERE `" + where + "`=?;");

                try {
                    // The compared value is bound as a string parameter, while the table and
                    // column names are spliced into the SQL text.
                    statement.setString(1, whereTo);
                    set = statement.executeQuery();
                } catch (Throwable e) {
                    // If binding or executing fails the statement is closed here, with any close
                    // error attached as suppressed, before the failure propagates to the
                    // SQLException handler.
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }
                    }

                    throw e;
                }

                // The caller reads the result, so the statement closes with it.
                statement.closeOnCompletion();
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }

            return set;
        }
    }

    /**
     * True only if at least one row matches; both the result set and the statement are closed on
     * every path.
     */
    public boolean contains(String table, String where, String whereTo) {
        if (!this.checkConnection() && !this.isConnected()) {
            return false;
        } else {
            try {
                PreparedStatement statement = this.connection.prepareStatement("SELECT * FROM `" + table + "` WHERE `" + where + "`=?;");

                try {
                    statement.setString(1, whereTo);
                    ResultSet set = statement.executeQuery();

                    boolean found;
                    try {
                        found = set.next();
                    } catch (Throwable e) {
                        if (set != null) {
                            try {
                                set.close();
                            } catch (Throwable suppressed) {
                                e.addSuppressed(suppressed);
                            }
                        }

                        throw e;
                    }

                    if (set != null) {
                        set.close();
                    }

                    statement.close();
                    return found;
                } catch (Throwable e) {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }
                    }

                    throw e;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Reads the column named line from the first row whose column where equals whereTo. Only
     * String, Integer, Long, Double and Boolean are supported; any other class, no matching row, a
     * failed connection check or an SQLException all yield null.
     */
    public <T> T get(String table, String where, String whereTo, String line, Class<T> clazz) {
        if (!this.checkConnection() && !this.isConnected()) {
            return null;
        } else {
            ResultSet set = null;
            PreparedStatement statement = null;

            try {
                statement = this.connection.prepareStatement("SELECT * FROM `" + table + "` WHERE `" + where + "`=?;");
                statement.setString(1, whereTo);
                set = statement.executeQuery();
                if (set.next()) {
                    // Breaking out of this labelled block skips the cast and falls through to
                    // return null.
                    supported:
                    {
                        Object value;
                        if (clazz.equals(String.class)) {
                            value = set.getString(line);
                        } else if (clazz.equals(Integer.class)) {
                            // JDBC getters for numbers and booleans return 0 or false for an SQL
                            // NULL, so those types never come back as null from a row that exists.
                            value = set.getInt(line);
                        } else if (clazz.equals(Long.class)) {
                            value = set.getLong(line);
                        } else if (clazz.equals(Double.class)) {
                            value = set.getDouble(line);
                        } else {
                            // Any other type is not supported
                            if (!clazz.equals(Boolean.class)) {
                                break supported;
                            }

                            value = set.getBoolean(line);
                        }

                        // The primitive read above is boxed, so the cast to Integer, Long, Double
                        // or Boolean matches clazz.
                        return clazz.cast(value);
                    }
                }

                return null;
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (statement != null) {
                        statement.close();
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Nested in a finally so the result set is closed even when closing the
                    // statement throws.
                    this.closeResultSet(set);
                }
            }
        }
    }

    /**
     * Accepts null and prints, rather than throws, a failure to close.
     */
    public void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the row count of table, or -1 when the connection check fails, the query yields no
     * row or an SQLException occurs.
     */
    public int count(String table) {
        if (!this.checkConnection() && !this.isConnected()) {
            return -1;
        } else {
            try {
                String sql = "SELECT COUNT(*) FROM `" + table + "`";
                PreparedStatement statement = this.prepareStatement(sql);

                try {
                    // Lets the driver close the statement once its result set is closed, alongside
                    // the explicit close below.
                    statement.closeOnCompletion();
                    ResultSet resultSet = statement.executeQuery();

                    int count;
                    found:
                    {
                        try {
                            if (!resultSet.next()) {
                                // With no row the labelled block is left without a count, the
                                // result set is closed and the method falls through to return -1.
                                break found;
                            }

                            count = resultSet.getInt(1);
                        } catch (Throwable e) {
                            if (resultSet != null) {
                                try {
                                    resultSet.close();
                                } catch (Throwable suppressed) {
                                    e.addSuppressed(suppressed);
                                }
                            }

                            throw e;
                        }

                        if (resultSet != null) {
                            resultSet.close();
                        }

                        return count;
                    }

                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (Throwable e) {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }
                    }

                    throw e;
                }

                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    /**
     * The condition is appended verbatim after WHERE, so online = 1 gives SELECT COUNT(*) FROM `t`
     * WHERE online = 1; results match the single-argument count, including -1 on failure.
     */
    public int count(String table, String condition) {
        if (!this.checkConnection() && !this.isConnected()) {
            return -1;
        } else {
            try {
                String sql = "SELECT COUNT(*) FROM `" + table + "` WHERE " + condition;
                PreparedStatement statement = this.prepareStatement(sql);

                try {
                    statement.closeOnCompletion();
                    ResultSet resultSet = statement.executeQuery();

                    int count;
                    found:
                    {
                        try {
                            if (!resultSet.next()) {
                                break found;
                            }

                            count = resultSet.getInt(1);
                        } catch (Throwable e) {
                            if (resultSet != null) {
                                try {
                                    resultSet.close();
                                } catch (Throwable suppressed) {
                                    e.addSuppressed(suppressed);
                                }
                            }

                            throw e;
                        }

                        if (resultSet != null) {
                            resultSet.close();
                        }

                        return count;
                    }

                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (Throwable e) {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }
                    }

                    throw e;
                }

                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    /**
     * Does nothing when there is no connection or no statements, and does not call checkConnection
     * first. Each statement has its own try, so one failing DDL is printed and the rest still run.
     */
    public void createTable() {
        if (this.connection != null && this.tableStatements.size() > 0) {
            for (String tableStatement : this.tableStatements) {
                try {
                    Statement stmt = this.connection.createStatement();

                    try {
                        stmt.executeUpdate(tableStatement);
                    } catch (Throwable e) {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Throwable suppressed) {
                                e.addSuppressed(suppressed);
                            }
                        }

                        throw e;
                    }

                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public boolean checkConnection() {
        // Only MySQL is tested; any other type returns true without looking at the connection.
        if (this.isMySQL()) {
            if (this.connection != null && this.isConnected()) {
                return true;
            } else {
                // Returns false even if this reopen succeeds, which is why callers also check
                // isConnected before giving up.
                this.openConnection();
                return false;
            }
        } else {
            return true;
        }
    }

    public static class UniqueIdUpdater {
        /**
         * Listeners told of each UUID change, called in the order they were added.
         */
        private static final List<BiConsumer<UUID, UUID>> consumers = new ArrayList<>();

        public static void addConsumer(BiConsumer<UUID, UUID> consumer) {
            consumers.add(consumer);
        }

        public static void updateUniqueId(UUID oldUuid, UUID newUuid) {
            // Both UUIDs must be non-null; if their string forms match, ignoring case, nothing is
            // written and no listener runs.
            if (oldUuid.toString().equalsIgnoreCase(newUuid.toString())) {
                return;
            }

            PluginLoader<?> core = PluginLoader.getCore();
            core.runAsync(() -> {
                AbstractDatabase database = core.getSqlDatabase();
                // When the core database is missing or disconnected the change is dropped and the
                // listeners are not called either.
                if (database != null && database.isConnected()) {
                    core.getLoggingProvider("Users").info("§eAtualizando UUID \"" + oldUuid + "\" para \"" + newUuid + "\"");
                    database.execute("UPDATE evvalia_users SET uuid = ? WHERE uuid = ?", newUuid.toString(), oldUuid.toString());
                    // The listeners receive the old and new UUID after the update has been handed
                    // to execute, which uses the async default.
                    consumers.forEach((consumer) -> {
                        consumer.accept(oldUuid, newUuid);
                    });
                }

            });
        }
    }

    public static class UsernameUpdater {

        public static void updateUsername(UUID uuid, String oldName, String newName) {
            // The same name, or no new name, leaves the record as it is.
            if (newName == null || newName.equals(oldName)) {
                return;
            }

            PluginLoader<?> core = PluginLoader.getCore();
            core.runAsync(() -> {
                AbstractDatabase database = core.getSqlDatabase();
                // As with UUID changes, the rename is dropped when the core database is missing or
                // disconnected.
                if (database != null && database.isConnected()) {
                    database.execute("UPDATE evvalia_users SET username = ? WHERE uuid = ?", newName, uuid.toString());
                }
            });
        }
    }
}
