/*
 * Provides a MySQL-backed database for a plugin on top of a HikariCP connection pool.
 * Configuration keys, URL fragments, driver names and most log messages are held as AES-encrypted
 * Base64 constants that decrypt resolves at runtime. openConnection closes any previous connection
 * and pool, builds a new pool through createDataSource from the plugin's login and configuration,
 * and keeps one connection from it through the inherited setConnection. update, execute and query
 * each check the connection first, then run a statement from prepareStatement on that single
 * connection, either on the caller's thread or asynchronously. Decrypted strings and the derived
 * AES key sit in static fields shared by every instance.
 */
package com.evvalia.core.utils.database2;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.database.DatabaseException;
import com.evvalia.plugins.database.DatabaseLogin;
import com.evvalia.plugins.database.DatabaseType;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class MySqlDatabase extends AbstractDatabase {
    /**
     * Pool that the held connection was taken from; it is replaced on each createDataSource call
     * and closed by close.
     */
    private HikariDataSource dataSource;

    /**
     * Registers this instance with the parent as the MySQL type for the given plugin loader.
     */
    public MySqlDatabase(PluginLoader<?> plugin) {
        super(DatabaseType.MySQL, plugin);
    }

    /**
     * Builds the pool and stores it in dataSource. Pool sizing comes from the plugin's default
     * config, while the two URL flags come from the core loader's default config.
     */
    private HikariDataSource createDataSource() {
        PluginLoader<?> plugin = getPluginLoader();
        PluginConfig config = plugin.getDefaultConfig();
        PluginLoader<?> core = PluginLoader.getCore();

        HikariConfig hikariConfig = new HikariConfig();
        DatabaseLogin login = getLogin();

        // Each key here and below is the concatenation of two decrypted pieces; the cache index
        // passed to decrypt must be unique per constant, within 0 to 60.
        boolean urlOptionEnabled = core.getDefaultConfig().getBoolean((String) decrypt(new Object[]{decodeState, 0,
                "vvzyhk2wfSR1Gkxrq5R9f6KPfwg99QI0FnfbAlcMZ3JoIZUtYWl4/4J2D74MsJ89xpUFKrH7kEIeKBNNwBj8gA=="})
                + (String) decrypt(new Object[]{decodeState, 1, "05OruNHYHneBlK2cSG8qtfF/h5vuNXURUL56fopkYwA="}));

        // The optional URL suffix becomes an empty string when the core flag is off, so the URL
        // still concatenates cleanly.
        String urlOption = urlOptionEnabled ? (String) decrypt(new Object[]{decodeState, 2,
                "jxEb5aUbZxx6e7sAQQoQyFmsfC2/pWCNSzGxO1fM8SIdxLpjP2QjjD2f4xvjT9sg"})
                + (String) decrypt(new Object[]{decodeState, 3, "N4tvt0dGtpBx7yw6l6fkWoAD94whYqavBaiuzLk5l2I="}) : "";
        // The JDBC URL is built as prefix, host and port, separator, database name, fixed options,
        // the optional suffix above and a second optional suffix controlled by another core config
        // flag.
        hikariConfig.setJdbcUrl((String) decrypt(new Object[]{decodeState, 4, "K8Rf+HAcFzGVX6MhCzShbfUoRkSjlXFMQw9CAhYv1xI="})
                + login.getHostAndPort()
                + (String) decrypt(new Object[]{decodeState, 5, "QGMdPp9TgCkxhPnB20FFQG1YJEXQel1g2KTZ4BO0iCg="})
                + login.getDatabase()
                + ((String) decrypt(new Object[]{decodeState, 6, "FH52K24DPg0BUeNfe5rGHXSlhK93fAVAziSMDNsDcm4="})
                + (String) decrypt(new Object[]{decodeState, 7, "03XLu2OoMup7dZjI/U7dxQevDQSvQVrakVUFhM4PEMU="}))
                + urlOption
                + (core.getDefaultConfig().getBoolean((String) decrypt(new Object[]{decodeState, 8,
                "9z7OCZWElcc+rnfyViWX9pi79T7MdJs5HwLZGsLOfHE="})
                + (String) decrypt(new Object[]{decodeState, 9, "P5AKiIJwqJ09iseeamShHm56DNksQota0sDfgXB+ic8="}))
                ? (String) decrypt(new Object[]{decodeState, 10, "9ZpbdSHl9Dl4YZvDVcTiPn1weAvNppD4kj/T91kSftQ="})
                : ""));
        hikariConfig.setUsername(login.getUser());
        hikariConfig.setPassword(login.getPassword());

        // Pool tuning is applied only when this plugin config flag is true; otherwise HikariCP
        // keeps its own defaults for size, idle count, lifetime and timeout.
        if (config.getBoolean((String) decrypt(new Object[]{decodeState, 11,
                "TqDsTTea3w0/mvUYfMz2g+0hC0uERT56Rzzm+ZjuHmf80DSFEEzj5yW1eCeldQkx"})
                + (String) decrypt(new Object[]{decodeState, 12, "3T5cqud6c4yBa/aYvpMbQeaFbvorsYep5Pa5+d5MD0A="}))) {
            // The values are read with getInt, so the config must hold integers here; HikariCP
            // treats lifetime and timeout as milliseconds.
            hikariConfig.setMaximumPoolSize(config.getInt((String) decrypt(new Object[]{decodeState, 13,
                    "ViV/3a5Bp8WtSZ7Ie2hs6CbhUuA63nSMNyrKwNDV5v9viwhM9xz17SIbi2uWcU0G"})
                    + (String) decrypt(new Object[]{decodeState, 14, "rPGQz05nYVlWfhLLMWy3HHwdVKiwLXOd0tM87pH93Pc="})));
            hikariConfig.setMinimumIdle(config.getInt((String) decrypt(new Object[]{decodeState, 15,
                    "i+DIaMbWkXwhoDrDBcnqdPmLL5Zo/B8LviZk6LkHx05kLaCKCrZcFh2jr2vIOeNs"})
                    + (String) decrypt(new Object[]{decodeState, 16, "nFFIVDpVhYbDzfeN1TVGhSdxAQgIEZCZbKMJ8DZJNUA="})));
            hikariConfig.setMaxLifetime(config.getInt((String) decrypt(new Object[]{decodeState, 17,
                    "N7MTUc1MtVR5yvEvfVkL+sJ7T9kMbChrC1A/KUvgPZZpjj8P7LNFVfeEp/Xa/rrk"})
                    + (String) decrypt(new Object[]{decodeState, 18, "HauMMqTVE6vftN2HiJnSprcvm+IL33xtTLHshz67VHM="})));
            hikariConfig.setConnectionTimeout(config.getInt((String) decrypt(new Object[]{decodeState, 19,
                    "Auu5ZQIC5XBsbsTWStghp907U7Jn86CdXU3Hx92yxAw0a0Vto2Fy7G2IHXWwJDDp1frBYaIFenyWu9TK7qttyQ=="})
                    + (String) decrypt(new Object[]{decodeState, 20, "MJTMUrNajaBVxlZbHUr7+HuQ2hD+MJl8By1eRg8figk="})));
        }

        // Three fixed data-source properties are passed to the driver regardless of config.
        hikariConfig.addDataSourceProperty((String) decrypt(new Object[]{decodeState, 21,
                        "C+bgePARzfr7QQCD3Hj4cI6OvqPp+DbNRu12JwVofAo="}),
                (String) decrypt(new Object[]{decodeState, 22, "JtQ3lzvvvA8f5MPp04+AlUZKz154pUDkvQA/gokTd+g="}));
        hikariConfig.addDataSourceProperty((String) decrypt(new Object[]{decodeState, 23,
                        "fwSBzAio0xbI+ZNczlVy5rzy261kF1QrIdLH/SJMXDM="})
                        + (String) decrypt(new Object[]{decodeState, 24, "AxifhXvyCL7s/EXsg3XXScXCFdjR6bDlvSrHuzT4I5M="}),
                (String) decrypt(new Object[]{decodeState, 25, "SvEpdVc46wfqloXehcr2RN9fzDNhOf8aQlu/I5pqM08="}));
        hikariConfig.addDataSourceProperty((String) decrypt(new Object[]{decodeState, 26,
                        "kdqxr5sk4EKgQ9BDY+U6B1tx54S2jxJJkjxiX/Iv8aE="})
                        + (String) decrypt(new Object[]{decodeState, 27, "ki8NGsHcKlrtBgGl9rAq5tkof9r777ByYzAL4ikMEWI="}),
                (String) decrypt(new Object[]{decodeState, 28, "My+vgBaXXKyVsFLFJjJZHpzbFGezYMtzpttZH2VUNvo="}));

        try {
            // The assignment keeps the field in step with the returned pool so close can shut it
            // down later.
            return dataSource = new HikariDataSource(hikariConfig);
        } catch (RuntimeException e) {
            // Only failures whose message chain matches isRecoverable get the driver-loading
            // retry; any other failure is rethrown unchanged.
            if (isRecoverable(e)) {
                try {
                    // loadDriver tries two candidate class names in order and stops at the first
                    // that loads.
                    loadDriver((String) decrypt(new Object[]{decodeState, 29,
                                    "l99+YoSPx6qWGg+WsWKziVFMCjqFnBV4kcoVkB59Sft1zVuyWy8maWN67sASxhQk"})
                                    + (String) decrypt(new Object[]{decodeState, 30,
                                    "b4+R1kgesf8j2ZGvUd6CbnQJ97D7L8fF+F1bYXE+YC4="}),
                            (String) decrypt(new Object[]{decodeState, 31,
                                    "UN4EOWFEKwB9vppo1ZH5N5f8ePxaKfiJ39L6gvs0yCM="})
                                    + (String) decrypt(new Object[]{decodeState, 32,
                                    "aSaTes746i3maspHZVkO2TKsD+mUGZEAZpiBJDKhiqc="}));
                    // The retry names the driver class explicitly, so the second pool is built
                    // with that driver instead of the default lookup.
                    hikariConfig.setDriverClassName((String) decrypt(new Object[]{decodeState, 33,
                            "aYiI7aa2YJg8x1m9fiJDlEwecFscoS++pgUNlQFhyphAtBWEy8iFqYL+3ZUakVRY"})
                            + (String) decrypt(new Object[]{decodeState, 34,
                            "hzIIJfzGyIWNSo4hApxmUDLrFWHnXRVKQS0ef5n0KK0="}));
                    return dataSource = new HikariDataSource(hikariConfig);
                } catch (ClassNotFoundException e2) {
                    plugin.getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 35,
                            "ffRtvyY8dZdp+8UCUHePCmeelvFVTvqjCnNr/38UFHrNmFxdY6vjj13znkIf8+ouhvUHIYslkq58H94qiLQM6JlLcWLveg+xy5hUngP9SNE="})
                            + (String) decrypt(new Object[]{decodeState, 36,
                            "zMDymMJ13o4sxjVSYnXRXtswAJ4pQkmb9N0q6eZTRtA="}) + e2.getMessage());
                    // When neither driver class loads, the original pool failure is rethrown
                    // rather than the ClassNotFoundException, after its message has been logged.
                    throw e;
                } catch (RuntimeException e2) {
                    plugin.getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 37,
                            "I9swz8Z81jTwPTlCSOf7TImp5pedhM5Np7c8uHjLPn9FvaRiXQwSuHgo3aR0HvnQsBzhGOtk1PSNpHLm23uv+A=="})
                            + (String) decrypt(new Object[]{decodeState, 38,
                            "IASuMI+t9LBMX2JYkQzAmDfrHxOVMmCnrD9BFcvbgM5gELyBT7RFk98oppZ+EwfN"}) + e2.getMessage());
                    plugin.getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 39,
                            "+Kcm252Kj+/MJM7uM61FPk2R18cCVb+gknrgvEXlEuU3bONEvnugfoGTVe/U3Mwcmj3kFHXppmhJ0BtEASVgg3muIlISLrFkwFhgotWxHOx/oV6vPNh/Pux8RNwWIVdF"})
                            + (String) decrypt(new Object[]{decodeState, 40,
                            "QOgN9acd8bfdvH1FPr0SOcMs0/oYdaXgvruwaJrx3qlHj1/V0qrLkd+1UZlo5wBt"}));
                    // A failure on the retry is logged with extra guidance and propagates instead
                    // of the first error.
                    throw e2;
                }
            }
            throw e;
        }
    }

    @Override
    public void openConnection() {
        // Closing first releases the old connection and pool, so repeated calls do not leave pools
        // open.
        close();

        try {
            // getConnection is read after close, so the info message is logged only when it
            // returns null here, that is, when no connection object was held yet.
            boolean firstConnection = getConnection() == null;
            // A single connection is borrowed from the new pool and kept; later statements all run
            // on it.
            setConnection(createDataSource().getConnection());

            if (firstConnection) {
                getPluginLoader().getLoggingProvider().info(
                        (String) decrypt(new Object[]{decodeState, 41,
                                "HY5aBjNlJo80nLLNPiTa+HCH84sZ+KgcZK4BluVQRu/udunP2avGCWNI4rDb5SZ8"})
                                + (String) decrypt(new Object[]{decodeState, 42,
                                "Lxzdv3g0BuB/WGMurKU9dwPCz0ved/JxSvx5V+2sPPs="}));
            }
        } catch (Exception e) {
            // Recoverable failures get a fixed series of severe log lines; other failures log one
            // line with the exception appended. Both paths print the stack trace and swallow the
            // error, so callers see no exception.
            if (isRecoverable(e)) {
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 43,
                        "KxFPZDTId7wZPUcjJve8fIzYFI42Zs+lN2mR5iAGxwOFxyM7U+OoEVTaTlCMtzw3dU73tj+nhf8vSRK6fU2N3uK8bO6TXac7XBHSfG3rWKU="})
                        + (String) decrypt(new Object[]{decodeState, 44,
                        "WCzYW3ZEDnUZzx8e8c+B2TouRLNn65/EwPFAZPDFZRwPzDKQAx7XQDHeGwHeH7OBCXixLD7qoJsYoASJjILllg=="}));
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 45,
                        "qMFV0A8rmCceLUBOqLugRIcQihxpnN2elEAp8/l5+YYqotlFzfmJ+69tNTOAIJYs"})
                        + (String) decrypt(new Object[]{decodeState, 46,
                        "eXD2WX2x2H7ImhAj6wHS41P72RPdOlReP1pyU/VRPRw="}));
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 47,
                        "cDJDOmdkOCLc7+3uG91rcFMLw7MV0t7fYjCF2pqAyI7obsyv3QpO65c7QNDkORYdsLPSLokiB+1LBco0nTSBsHLEYQGfLhJO1s1VTzipR2E="})
                        + (String) decrypt(new Object[]{decodeState, 48,
                        "uBTor1qGslFVqLN2waDBKcgtG8ZEkjMsc3uYlAVmQmkUOZYXPBj3n4VurbXSa0HI"}));
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 49,
                        "cPMjsDtKl5YhCSW12mTWzCiYf3gDajOMQ5QKQmPPlCPc2BEFLrqiNEllHUVnM04LVwIEfrBBVfkrSNf4JBQxHdSHCfRkq1MTgcMFnoue1vyal451+Yx5//BfMp3QcuW9"})
                        + (String) decrypt(new Object[]{decodeState, 50,
                        "TOrrYFiX2xKW5KbAI7xxGABmZMNoWKtVq1vl9MqYd9Be3tjofb3WuaRMai8GSH4eiNaXXfTUHn/RItzDubFVuA=="}));
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 51,
                        "jmAqXUZZmfWbHOMSoJ9ECsOfu20TMU5V4IOkp5PWXCzAOXy3N1k9sV7wHXKJ7Oi8nneeqxgVDFoEvzB3Hvhf3A=="})
                        + (String) decrypt(new Object[]{decodeState, 52,
                        "rXIoyKyvSAS4Rh/b/zJLvg/k7bhAA2XLtolMvHXKjOV7N7Z7H/O3/vskRoIfAvKM"}));
            } else {
                getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{decodeState, 53,
                        "dMwdn1CNROxz1X+rs3duVK9H7CMFoLR1hygRzmB0IgiesSbCcYdMoOqAh2Tvk54L"})
                        + (String) decrypt(new Object[]{decodeState, 54,
                        "EP5jEJqOyBHk585cZdY6GP/UPoBGyvsDZT46oh/h7vY="}) + e);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws DatabaseException {
        try {
            Connection connection = getConnection();
            // Both parts are checked for closed state first, so calling close twice or before any
            // open is harmless.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
            if (dataSource != null && !dataSource.isClosed()) {
                dataSource.close();
            }
        } catch (SQLException e) {
            // SQLExceptions from closing are printed and not wrapped in the declared
            // DatabaseException.
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        try {
            Connection connection = getConnection();
            // isValid waits at most 5 seconds for the driver's check; a null connection counts as
            // disconnected without a round trip.
            return connection != null && connection.isValid(5);
        } catch (SQLException e) {
            // Any SQLException from the check is wrapped unchecked, so callers of isConnected must
            // expect a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * If checkConnection is false and its reopen did not connect, this throws
     * IllegalStateException. In async mode it returns at once, and failures are only printed.
     */
    public void update(boolean async, String query, Object... values) {
        // The guard throws only when checkConnection and isConnected both return false.
        if (!checkConnection() && !isConnected()) {
            throw new IllegalStateException("Database connection is not available");
        }
        if (async) {
            // Runs on the common ForkJoin pool, unlike execute, which hands work to the plugin
            // loader's runAsync.
            CompletableFuture.runAsync(() -> {
                // try-with-resources closes the statement after it runs, because prepareStatement
                // hands back an open statement.
                try (PreparedStatement statement = prepareStatement(query, values)) {
                    statement.executeUpdate();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        } else {
            try (PreparedStatement statement = prepareStatement(query, values)) {
                statement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(boolean async, String query, Object... values) {
        // Like update, this throws if checkConnection fails and its reopen did not connect. Errors
        // are printed and not rethrown.
        if (!checkConnection() && !isConnected()) {
            throw new IllegalStateException("Database connection is not available");
        }
        if (async) {
            // The connection guard ran on the caller's thread, so the task can still fail if the
            // connection drops before it runs; that failure is only printed.
            getPluginLoader().runAsync(new Runnable() {
                @Override
                public void run() {
                    try (PreparedStatement statement = prepareStatement(query, values)) {
                        statement.execute();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            try (PreparedStatement statement = prepareStatement(query, values)) {
                statement.execute();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public CachedRowSet query(boolean async, String query, Object... values) {
        // Unlike update and execute, a missing connection yields null here instead of an
        // exception, so callers must handle null.
        if (!checkConnection() && !isConnected()) {
            return null;
        }
        try {
            if (async) {
                // join makes the caller wait for the task, so the async branch also returns a
                // populated row set or null rather than returning early.
                return CompletableFuture.supplyAsync(() -> {
                    try (PreparedStatement statement = prepareStatement(query, values);
                         ResultSet resultSet = statement.executeQuery()) {

                        // Copying into a CachedRowSet lets the rows outlive the statement and
                        // result set that the try block closes.
                        CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
                        cachedRowSet.populate(resultSet);
                        return cachedRowSet;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // Inside the async task a failure gives null, which join passes back to
                        // the caller.
                        return null;
                    }
                }).join();
            } else {
                // In the synchronous branch SQLExceptions escape the inner try and reach the outer
                // catch, which also prints and returns null.
                try (PreparedStatement statement = prepareStatement(query, values);
                     ResultSet resultSet = statement.executeQuery()) {

                    CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
                    cachedRowSet.populate(resultSet);
                    return cachedRowSet;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, Object... parameters) throws SQLException {
        // Throwing SQLException keeps the failure inside the checked exception that callers of
        // prepareStatement already catch.
        if (!checkConnection() && !isConnected()) {
            throw new SQLException("Database connection is not available");
        }
        // Every statement is created on the one shared connection; closing it is up to the caller.
        PreparedStatement preparedStatement = getConnection().prepareStatement(sql);

        for (int i = 0; i < parameters.length; i++) {
            // JDBC parameters are 1-based, so parameters[0] binds to position 1; with no
            // parameters nothing is bound.
            preparedStatement.setObject(i + 1, parameters[i]);
        }

        return preparedStatement;
    }

    /**
     * Walks the exception and its cause chain, returning true if any message contains either of
     * two decrypted substrings.
     */
    private boolean isRecoverable(Throwable e) {
        // The loop ends when getCause returns null; a cause chain that refers back to itself would
        // not end.
        while (e != null) {
            String message = e.getMessage();
            if (message != null && (message.contains((String) decrypt(new Object[]{decodeState, 55,
                    "BmzfsBnCHYPJ+N72VxFnU1BwgPfdwKYYBvOgCpQZwsU="})
                    + (String) decrypt(new Object[]{decodeState, 56, "JRHuyW548Mk530R3OuVtT3Q324dB5o+fNdxFSaaiJGc="}))
                    || message.contains((String) decrypt(new Object[]{decodeState, 57,
                    "nvWQK6qTVRmaX5cN/bCdSQWqFsZ6fZFg1vOPwQxfgqjDwYNnJ1XnTRZuMBky5j+u"})
                    + (String) decrypt(new Object[]{decodeState, 58, "VTgvfSSElhE/Ha9bcsk7L+gNG2zz7ulCHTIWFlwbxuY="})))) {
                return true;
            }
            e = e.getCause();
        }

        return false;
    }

    /**
     * Tries each class name in order and returns after the first one loads; names that fail are
     * skipped.
     */
    private void loadDriver(String... names) throws ClassNotFoundException {
        for (String name : names) {
            try {
                Class.forName(name);
                return;
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Reached only when every name failed; the message lists all names tried, such as two
        // names for the fallback in createDataSource.
        throw new ClassNotFoundException((String) decrypt(new Object[]{decodeState, 59,
                "bAxjCBJuplIy2RUQgJZzxGqpwDN1dDXSTKa0BqDN8W0="})
                + (String) decrypt(new Object[]{decodeState, 60, "4vm0+hRk1eXv4w7TxMPtAp/S62ijB+fNDgRMtrzK+MY="})
                + Arrays.toString(names));
    }

    /**
     * Decrypted strings indexed by the constant's number, created on first use with 61 slots.
     */
    private static Object[] stringCache;
    /**
     * AES key derived once on first decryption and reused for all later constants.
     */
    private static Object secretKey;
    /**
     * Holds the first key part's bytes; it stays null until the first decrypt call fills it, which
     * is why call sites can pass it while it is still null.
     */
    private static Object[] decodeState;

    // Decrypts an encrypted string constant and caches the result by its index.
    public static Object decrypt(Object[] args) {
        try {
            // args must be state, index, then Base64 text; an index outside 0 to 60 fails on the
            // cache access and is rethrown.
            int index = (Integer) args[1];
            String encrypted = (String) args[2];
            Object state = args[0];

            Object[] cache = stringCache;
            if (cache == null) {
                cache = new Object[61];
                stringCache = cache;
            }

            // A cache hit skips all cryptography and returns the same String object as before.
            Object cached = cache[index];
            if (cached == null) {
                Object[] decodeStateArray = (Object[]) state;
                // The first call arrives with a null state, so it builds the array and publishes
                // it for later calls.
                if (decodeStateArray == null) {
                    decodeStateArray = new Object[1];
                    decodeState = decodeStateArray;

                    byte[] byteQuota = "<key-part-1>".getBytes(StandardCharsets.UTF_8);
                    decodeStateArray[0] = byteQuota;
                }

                byte[] byteQuota = ((byte[]) decodeStateArray[0]);

                // The key is derived only once; later calls reuse it even if a different state
                // array is passed.
                if (secretKey == null) {
                    byte[] second = "<key-part-2>".getBytes(StandardCharsets.UTF_8);
                    // (a | b) + (a & b) always equals a + b, for example lengths 5 and 3 give 7 +
                    // 1 = 8, so the array holds both parts back to back.
                    byte[] mergedbyte = new byte[(byteQuota.length | second.length) + (byteQuota.length & second.length)];
                    System.arraycopy(byteQuota, 0, mergedbyte, 0, byteQuota.length);
                    System.arraycopy(second, 0, mergedbyte, byteQuota.length, second.length);

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] saltBytes = "<salt>".getBytes(StandardCharsets.UTF_8);

                    // PBKDF2 with HMAC-SHA1, 10 iterations and a 256-bit output gives the 32-byte
                    // AES key.
                    byte[] key = factory.generateSecret(
                            new PBEKeySpec(new String(mergedbyte, StandardCharsets.UTF_8).toCharArray(), saltBytes, 10, 256)
                    ).getEncoded();

                    MySqlDatabase.secretKey = new SecretKeySpec(key, "AES");
                }

                // Each constant decodes to a 16-byte IV followed by ciphertext, so Base64 input
                // shorter than 16 bytes yields an empty ciphertext and a decryption failure.
                byte[] combined = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(combined, 0, 16);
                byte[] ciphertext = Arrays.copyOfRange(combined, 16, combined.length);

                // CBC with PKCS5 padding must match how the constants were encrypted; a wrong key
                // or IV surfaces as a padding error from doFinal.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] decrypted = cipher.doFinal(ciphertext);

                Object result = new String(decrypted, StandardCharsets.UTF_8);
                // Writing through the static field stores the result in the same array as cache,
                // so the next call with this index returns it.
                stringCache[index] = result;
                return result;
            }
            return cached;
        } catch (Throwable ex) {
            // Any failure, checked or not, leaves decrypt as-is without being wrapped, and the
            // caller's string build is abandoned.
            throw sneakyThrow(ex);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so checked exceptions pass the
        // compiler's checks; the declared return type lets callers write throw so the branch is
        // seen to end.
        throw (T) thrown;
    }
}
