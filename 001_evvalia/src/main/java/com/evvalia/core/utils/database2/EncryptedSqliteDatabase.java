package com.evvalia.core.utils.database2;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.database.DatabaseException;
import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.platform.commons.resources.WebAccessAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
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

public class EncryptedSqliteDatabase extends AbstractDatabase {

    private File databaseFile;

    public EncryptedSqliteDatabase(PluginLoader<?> pluginLoader) {
        super(DatabaseType.SQLite, pluginLoader);

        databaseFile = new File((String) decrypt(new Object[]{stringTable, Integer.valueOf(0), "pX8CfQzEfiloZCqhduNB2wl/MhIehChKxeefxDwPNMc="}) + pluginLoader.getName() + (String) decrypt(new Object[]{stringTable, Integer.valueOf(1), "7QmsppLkPf6mcR9z6C0nkQlGURO4dmXmo/1VX/80Tqk="}) + pluginLoader.getName().toLowerCase() + (String) decrypt(new Object[]{stringTable, Integer.valueOf(2), "hvd86aMO49sNVwroIvx4b647B8wo3se0zUZBNTHf6kg="}));

        if (!this.databaseFile.exists()) {
            this.databaseFile.getParentFile().mkdirs();
            try {
                this.databaseFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openConnection() {
        if (this.isConnected()) return;

        try {
            Class.forName((String) decrypt(new Object[]{stringTable, Integer.valueOf(3), "VxXVXOK2hyVhkm4KVjzv6pK5tD9WhL7AxenSfJ9WPTg="}));

            boolean firstTime = this.getConnection() == null;
            this.setConnection(DriverManager.getConnection((String) decrypt(new Object[]{stringTable, Integer.valueOf(4), "sb9LpQ/T2iNeFO4GAoUR24yMuVk/mrGD06xwpMcs/6Y="}) + this.databaseFile));
            if (firstTime) {
                this.getPluginLoader().getLoggingProvider().info((String) decrypt(new Object[]{stringTable, Integer.valueOf(5), "kMvbhvqdBNXvvls2r7ggpCCaNKCROAJ20w2TFcZwLUaMCcZGOFNiZjm2/q9M1z0m"}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(6), "Z4vAFB0KBF/Y9orUZ+oH2BLoj5JgXYhd9wHg/6MYLGM="}));
                this.createTable();
            }
        } catch (Exception e) {
            this.getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{stringTable, Integer.valueOf(7), "345FnsfJhfqoI1C085lB/PPqvumIqa2Il+zK8gO8XFvJjeq/gT7l+ZNUi+2vXBp0unTvJgvVJNNUz8lysCzFAWniZb51nmSGYj8oyjYuk2A="}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(8), "ijckwy7nN2wj8THqZZ18rRVzPmthEM4tnq+R49Qal1vZU0WKZzhwElpP82IA0L/S"}));
            this.getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{stringTable, Integer.valueOf(9), "E+s7kIsan9VH5QjsgJNsosidgKjk3Bsj324AzN02CqqpEQZXaQdzuDZS8UJv9WT0"}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(10), "dFGUwu/nGQzsP0Oh3MwfPStoO92KaMBiB3BNHvhtvdI="}) + e);
            this.getPluginLoader().getLoggingProvider().severe((String) decrypt(new Object[]{stringTable, Integer.valueOf(11), "fOBK0mo6tgFIoyac+PjVx/+nwGjPf0sboWoga+wvK9LnH+pWTjT1YZl8QfKqkk0sUKUQqdo6YGs8QUmEfVXrEA=="}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(12), "PiY8EWzhkHTMXmihyo4NxxzpbFPo5tOdQS7x8dC3j0f4nRzyHDplAlRVuvbHT/c7TX8cSpntw75nmWVA+vH7jw=="}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(13), "bYWcb0ueIVXO60f60snTB+JWTWYbC9ncCSZE5oz/Ebo="}));
            WebAccessAPI.downloadFile((String) decrypt(new Object[]{stringTable, Integer.valueOf(14), "hXtcrxKVVl2zgkYt9RSZd7TgHe2E/5Bh+IeKf98pllHnY8FgHrM/tOCqvUHZZhMJBLB8TsRdXpxz4nnsbfS5uK8V0tSzfezbV4tZxopYw9XhbmqLfkgK88sq50KdtijH"}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(15), "B7gvzQh0zfXxQikFayx9mz0Jj5ErnWjpvJ8FYhTx6UM="}), new File((PluginPlatform.isBungee() ? (String) decrypt(new Object[]{stringTable, Integer.valueOf(16), "+7Wclpl9KnV3sFPV4rqkEeJpUuJFkTXItSVavHdQTYgTaMOOhhwXGUTIc2Cx35Nt"}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(17), "ygh7bpqyXdJtzehPr5R4MtH0Zbu/x+iIvjcNNtvR/Z8="}) : (String) decrypt(new Object[]{stringTable, Integer.valueOf(18), "hVG8mvoSn7X/7iDgrv3nhJZviqiNtDx3psMfqAnAPOJ3RxUFuvnjsi2fjQYYITVE9qbep/3uC3cBT5UyGejImQ=="}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(19), "ESxBZbFXUxOATdDT+P4H/whvFgUdnTD4VhhXiuFludY="}))));
        }
    }

    @Override
    public void close() throws DatabaseException {
        if (this.getConnection() == null) {
            this.getPluginLoader().getLoggingProvider().warning((String) decrypt(new Object[]{stringTable, Integer.valueOf(20), "EIyScNxOyAhXIIwuBhaMaQ9Sh8SRhlJ4M6LhlDBUdILr2DbJ2cXuTpLr/VS6mK8C"}) + (String) decrypt(new Object[]{stringTable, Integer.valueOf(21), "b/tdVlJSmB1e8UH6Dz/Z34OGmCcu6sizSAYA0Rpu309SDLCioEEqn6icIQZme90u"}));
            return;
        }

        try {
            this.getConnection().close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        try {
            Connection connection = this.getConnection();
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void update(boolean async, String query, Object... parameters) {
        if (async) {
            this.getExecutor().execute(() -> {
                try (PreparedStatement preparedStatement = prepareStatement(query, parameters)) {
                    preparedStatement.executeUpdate();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        } else {
            try (PreparedStatement preparedStatement = prepareStatement(query, parameters)) {
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void execute(boolean async, String query, Object... parameters) {
        if (async) {
            this.getExecutor().execute(() -> {
                try (PreparedStatement preparedStatement = prepareStatement(query, parameters)) {
                    preparedStatement.execute();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        } else {
            try (PreparedStatement preparedStatement = prepareStatement(query, parameters)) {
                preparedStatement.execute();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public CachedRowSet query(boolean async, String query, Object... parameters) {
        try {
            return async ?
                    CompletableFuture.supplyAsync(() -> fetchRowSet(query, parameters), this.getExecutor()).get() :
                    CompletableFuture.completedFuture(fetchRowSet(query, parameters)).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private CachedRowSet fetchRowSet(String query, Object... parameters) {
        try (PreparedStatement preparedStatement = prepareStatement(query, parameters); ResultSet resultSet = preparedStatement.executeQuery()) {
            CachedRowSet cachedRowSet = RowSetProvider.newFactory().createCachedRowSet();
            cachedRowSet.populate(resultSet);
            return cachedRowSet;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PreparedStatement prepareStatement(String query, Object... parameters) {
        try {
            PreparedStatement preparedStatement = this.getConnection().prepareStatement(query);
            // JDBC parameter indices start at 1
            for (int i = 0; i < parameters.length; i++)
                preparedStatement.setObject(i + 1, parameters[i]);
            return preparedStatement;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object cipherKey;
    private static Object[] cache;
    private static Object[] stringTable;

    // Decrypts the string constant at the given index once and caches it
    public static Object decrypt(Object[] arguments) {
        try {
            int index = (int) arguments[1];
            String encrypted = (String) arguments[2];
            Object[] table = (Object[]) arguments[0];
            if (cache == null) cache = new Object[22];
            Object value = cache[index];
            if (value == null) {
                if (table == null) {
                    table = new Object[1];
                    stringTable = table;
                    // First part of the key derivation password
                    table[0] = "PASSWORD_PART_ONE".getBytes(StandardCharsets.UTF_8);
                }
                byte[] passwordStart = (byte[]) table[0];
                if (cipherKey == null) {
                    // Second part of the key derivation password
                    byte[] passwordEnd = "PASSWORD_PART_TWO".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = secretKeyFactory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 8, 256)).getEncoded();
                    cipherKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] encryptedBytes = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(encryptedBytes, 0, 16);
                byte[] actualEncryptedData = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));
                byte[] decryptedBytes = cipher.doFinal(actualEncryptedData);
                value = new String(decryptedBytes, StandardCharsets.UTF_8);
                cache[index] = value;
            }

            return value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
