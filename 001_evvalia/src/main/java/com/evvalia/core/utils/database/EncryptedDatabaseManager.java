/*
 * Chooses a plugin's storage engine and registers itself as the manager that AbstractDatabase
 * uses. The one-argument setup reads the plugin's config (or the core plugin's), turns a boolean
 * setting into a stored type name, falls back to SQLite with a warning, then calls the
 * two-argument setup, which builds the database. Every config key and message is Base64 AES text
 * that decrypt turns into plain text and caches by index in static fields.
 */
package com.evvalia.core.utils.database;

import com.evvalia.core.utils.database2.MySqlDatabase;
import com.evvalia.core.utils.database2.EncryptedSqliteDatabase;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.database.AbstractDatabase;
import com.evvalia.plugins.database.DatabaseType;
import com.evvalia.plugins.database.IDatabaseManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedDatabaseManager implements IDatabaseManager {

    public static void load() {

        AbstractDatabase.setDatabaseManager(new EncryptedDatabaseManager());
    }

    @Override
    public AbstractDatabase setup(PluginLoader<?> loader) {

        DatabaseType type = null;
        PluginConfig pluginConfig = loader.getDefaultConfig();

        // A non-core plugin uses the core plugin's config when the first key exists and the second
        // reads false; a core loader keeps its own.
        if (pluginConfig.contains((String) decrypt(new Object[] { encodedHolder, 0, "qSeBkjVqNm7CKcjqMu+djSV7ke22CK7LkmI0RJG7fDc=" }))
            && !loader.isCore()
            && !pluginConfig.getBoolean((String) decrypt(new Object[] { encodedHolder, 1, "DSbZCPxCf9c9MpuYB0K/X3BVQj6i3MRVbeZ49javisI=" })))
            pluginConfig = PluginPlatform.getCore().getDefaultConfig();

        if (pluginConfig.contains((String) decrypt(new Object[] { encodedHolder, 2, "w9ULGGFHLMcmwnyRjGCvxPo0JNwRRvMBQ6V84mfMeAo=" })))
            type = pluginConfig.getBoolean((String) decrypt(new Object[] { encodedHolder, 3, "fUMAbpB1R1ScYNGpsbugRun/cyzqIZq9IRjHh0yZhC8=" })) ? DatabaseType.SQLite : DatabaseType.MySQL;

        if (type != null) {

            // Saving the chosen type by name under a separate key means the string branch below
            // can read it too.
            pluginConfig.set((String) decrypt(new Object[] { encodedHolder, 4, "nOq7kkVL2VLbWEsimnRM4AYWdfCPIXVYCYf2LQRctxc=" }), type.name());
            pluginConfig.save();

        } else if (pluginConfig.contains((String) decrypt(new Object[] { encodedHolder, 5, "WmpnuvTwWRUDDSeUwCS8Hw//YsdAcRqZxNUVaTBYWko=" }))) {

            // If the stored name gives null, the SQLite default below applies.
            type = DatabaseType.getType(pluginConfig.getString((String) decrypt(new Object[] { encodedHolder, 6, "gs0o25K5PPnHji3M0KayIiydBsjccSvli4UAtWuaygE=" })));
        }

        if (type == null) {

            type = DatabaseType.SQLite;

            loader.getLoggingProvider().warn((String) decrypt(new Object[] { encodedHolder, 7, "JQAIujd65xwZuDhuw+x0xQpnx9D5+UAmUYKZVRwNKkdLMFh2VxOSOdrECswzLgBG" })
                    + (String) decrypt(new Object[] { encodedHolder, 8, "VzxYtNlQ6oaGZXlkvT/OlKYtUwssE8EbQ/7euu7Uifo=" }));
        }

        return setup(loader, type);
    }

    @Override
    public AbstractDatabase setup(PluginLoader<?> loader, DatabaseType type) {

        // A type fixed in the plugin's info overrides the argument and anything read from config.
        if (loader.getPluginInfo().getDatabaseType() != null)
            type = loader.getPluginInfo().getDatabaseType();

        // Any value other than SQLite, null included, gives MySqlDatabase.
        return type == DatabaseType.SQLite ? new EncryptedSqliteDatabase(loader) : new MySqlDatabase(loader);
    }

    private static Object secretKey;
    /**
     * Nine slots for indices 0 to 8; a larger index throws, and decrypt rethrows it.
     */
    private static Object[] stringCache;
    /**
     * Null at the first call, which then creates it; later calls get that array.
     */
    private static Object[] encodedHolder;

    // Expects { key holder, cache index, Base64 of IV + AES/CBC ciphertext }; results are cached per index.
    public static Object decrypt(Object[] args) {

        try {

            int i = (Integer) args[1];
            String s = (String) args[2];
            Object holder = args[0];

            if (stringCache == null)
                stringCache = new Object[9];

            // A filled slot is returned as is, so a later call with the same index but other text
            // gets the first result.
            if (stringCache[i] == null) {

                Object[] h = (Object[]) holder;

                if (h == null) {

                    h = new Object[1];
                    encodedHolder = h;
                    h[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }

                byte[] k2s = (byte[]) h[0];

                // The AES key is derived once from both password parts and cached.
                if (secretKey == null) {

                    byte[] k2e = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] kc = new byte[k2s.length + k2e.length];

                    System.arraycopy(k2s, 0, kc, 0, k2s.length);
                    System.arraycopy(k2e, 0, kc, k2s.length, k2e.length);

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // PBKDF2 with HMAC-SHA1 yields 256 bits, so the key is AES-256.
                    PBEKeySpec spec = new PBEKeySpec(new String(kc, StandardCharsets.UTF_8).toCharArray(), "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), 2, 256);
                    byte[] k12 = factory.generateSecret(spec).getEncoded();

                    secretKey = new SecretKeySpec(k12, "AES");
                }

                byte[] enc = Base64.getDecoder().decode(s);
                // The first 16 bytes are the CBC IV; e.g. 48 decoded bytes give a 16-byte IV and
                // two 16-byte cipher blocks.
                byte[] iv = Arrays.copyOfRange(enc, 0, 16);
                byte[] ciphertext = Arrays.copyOfRange(enc, 16, enc.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));

                // A wrong key or damaged text makes doFinal throw, and the exception reaches the
                // caller unchecked.
                stringCache[i] = new String(cipher.doFinal(ciphertext), StandardCharsets.UTF_8);
            }

            return stringCache[i];
        } catch (Throwable thrown) {

            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        // The cast to T is erased at run time, so the original throwable escapes; the return type
        // only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
