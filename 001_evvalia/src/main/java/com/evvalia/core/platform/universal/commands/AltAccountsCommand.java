/*
 * Implements a command that takes a name, looks up that user and lists the other accounts stored
 * under the same address. Every literal string is kept as encrypted Base64 and resolved at run
 * time by decrypt. onExecute gets the user database and the messages config from the shared cache
 * manager singleton, sends message blocks read from config keys, and filters the address matches
 * down to the usernames that differ. decrypt keeps static state shared by all calls: a result
 * cache, the key material array and the derived AES key, each built on first use.
 */
package com.evvalia.core.platform.universal.commands;

import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.universal.command.UniversalSender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AltAccountsCommand extends UniversalCommand {
    /**
     * Derived from the key material on the first decrypt call that misses the cache, then reused
     * by every later call.
     */
    private static Object aesKey;
    /**
     * Holds decrypted strings by index; it is created with 23 slots, so the indexes used in this
     * class must stay within 0 to 22.
     */
    private static Object[] decryptCache;
    /**
     * Passed as the first request element of each decrypt call; it starts null, and the first call
     * replaces it with a one-element array holding the key prefix bytes, which later calls then
     * reuse.
     */
    private static Object[] encryptedStrings;

    public AltAccountsCommand() {
        super(
                (String) decrypt(new Object[]{encryptedStrings, 0, "soFvRi2HyBlj+f7RhxD76naGlEM0IALU/TljEyyKOec="}),
                (String) decrypt(new Object[]{encryptedStrings, 1, "v2g7DqyTd925PHDqMVeW3RarI+rHq9Sgezh7lj0TYnI="}),
                Arrays.asList(
                        (String) decrypt(new Object[]{encryptedStrings, 2, "bJNmAl74LPrNePSEhUJC4KBZrQCk7/XiTCWUUhmNI0o="}),
                        (String) decrypt(new Object[]{encryptedStrings, 3, "cM6yZTqqbCL7L8eJyWcrX/VnvPUTcNgmD1gNeXegiGc="})
                )
        );
        this.console = true;

        // The description is two decrypted parts joined together, indexes 4 and 5.
        this.setDescription((String) decrypt(new Object[]{encryptedStrings, 4, "bV320rRJ7C5HbHgC2+2NPjlYyDflnnSFptCmE2oGIlpXCjjbe2FpdzWQTg0HtThh"}) +
                (String) decrypt(new Object[]{encryptedStrings, 5, "g6W4sJZPuci+1m+Kvz5I1mRW4LZAGsLLJrZXPmtiF5E="}));
    }

    @Override
    public boolean onExecute(UniversalSender<?> sender, String command, String[] args) {
        AbstractCacheManager cacheManager = AbstractCacheManager.getInstance();
        IUserDatabase userDatabase = cacheManager.getUserDatabase();
        PluginConfig<?> messages = cacheManager.getPluginLoader().getMessages();
        // With no argument, control falls through to cmdPreset and the method returns true; with
        // one or more, only args[0] is read and every path returns false.
        if (args.length >= 1) {
            User user = User.findBy(args[0]);
            if (user == null) {
                // The config key is two decrypted parts joined, and one decrypted token in the
                // message is replaced by the name exactly as typed.
                sender.sendMessage(
                    messages.getString((String) decrypt(new Object[]{encryptedStrings, 6, "wVwEg9s8XCL1P5vKVABStL3Ff+Q1OH3vQyjlUTUg5t3iI9tQizaHoI1rtfZYxeun"}) +
                            (String) decrypt(new Object[]{encryptedStrings, 7, "OCpoU14NRGajUM6dFvaqeKsejbgR9CnqSnH5Rl0jcuE="}))
                                .replace((String) decrypt(new Object[]{encryptedStrings, 8, "R4WvbYqBpDXN3REYTR7G92+jmtwsXHrX51ebm5HMrVA="}), args[0])
                );
                return false;
            }
            sender.sendMessage("");
            // Each configured line has one decrypted token swapped for another before the user's
            // own placeholders are applied.
            messages.getStringList((String) decrypt(new Object[]{encryptedStrings, 9, "zeg9XBkqiK9xhDpHjVfLNeb2Y4S4TnPGx8vZDKHHjhDU1mI6fRVrKBwfxPMU1+12"}) +
                            (String) decrypt(new Object[]{encryptedStrings, 10, "X3qB4mNMDBeqOcLyFymAkIUWA4J/qd336ssMJazSv8M="}))
                    .forEach(line -> sender.sendMessage(user.applyPlaceholders(line
                            .replace((String) decrypt(new Object[]{encryptedStrings, 21, "K0wJyOFd7KT6cSPyNVs7nNzgQvTp2eiM3Qb65WFne8w="}),
                                    (String) decrypt(new Object[]{encryptedStrings, 22, "TK5Go4cx9km5KIaaWgYfNEzPcBi8iYE7S9PDNI/inhE="})))));
            // Finds every stored user whose value in the decrypted field equals this user's
            // address, and the result can include the looked-up user itself.
            List<? extends User> users = userDatabase.findUsersBy((String) decrypt(new Object[]{encryptedStrings, 11, "QjTj9L2Hru20Hc2WBRSBuUNq1tgg8Ld/dRgMZlKfku0="}), user.getAddress());
            if (!users.isEmpty()) {
                List<String> alts = new ArrayList<>();
                // The case-insensitive comparison drops the looked-up account, so for user "steve"
                // the matches "Steve" and "alt1" leave only "alt1".
                users.stream()
                        .filter(found -> !found.getUsername().equalsIgnoreCase(user.getUsername()))
                        .forEach(alt -> alts.add(alt.getUsername()));
                // The alt block is sent only when at least one other name remains after filtering.
                if (!alts.isEmpty()) {
                    messages.getStringList((String) decrypt(new Object[]{encryptedStrings, 12, "zw4CA3X0Lk+rsUaVHqXi2yMDmiZnzkMsRNhYzBN0njA="}) +
                                    (String) decrypt(new Object[]{encryptedStrings, 13, "6tYfBZXJgOObe/maH5tHu5m4eC141zOtHK8JovEAhtw="}))
                            .forEach(line -> sender.sendMessage(user.applyPlaceholders(line
                                    .replace((String) decrypt(new Object[]{encryptedStrings, 18, "9DignOdWYYpoq/j8w5Mwc7RdDxDKlJpnzO+/BFNbxvc="}),
                                            (String) decrypt(new Object[]{encryptedStrings, 19, "vky1M34VqVQAANmwxv7f99ZGZonPSF9crGh2OWMcEg4="}))
                                    .replace((String) decrypt(new Object[]{encryptedStrings, 20, "1kQyn6gv0nLw05DfK2kkrBMJ5N8+Vr/xrVznLqXDFM8="}), StringUtils.getStringOfList(alts)))));
                }
            }
            // An extra notice is sent when the account was force-registered or has no recorded
            // last login.
            if (user.isForcedRegistered() || user.getLastLogin() == null) {
                sender.sendMessage((String) decrypt(new Object[]{encryptedStrings, 14, "1HAZMpNG4UpfgS1zSdaWWHjQOTPiciP7q1egBJ67M/vHCNa3322Va8h8BJZX03su"}) +
                                (String) decrypt(new Object[]{encryptedStrings, 15, "TdFlqs8+4cVHmXbpp/zV3EGeav1r86RtZgTbVgXBUpXcQaGjQEg0joyJqdLfEhWR"}));
            }
            sender.sendMessage("");
            return false;
        }
        // Without arguments, the sender gets the configured usage text through cmdPreset.
        cmdPreset(messages.getString((String) decrypt(new Object[]{encryptedStrings, 16, "a+Vb/rcvlLSC82Is4fKWyaWlK0EkzTpaa22SDeQoHEBBZ4qF0WXcj9hmVhGHc79K"}) +
                (String) decrypt(new Object[]{encryptedStrings, 17, "OmH0gbcNaPiXXMgggQspPT66iC2FTt1SgOq6T7rPZdg="})));
        return true;
    }

    @Override
    public List<String> tabComplete() {
        return null;
    }

    // Decrypts the string constant with the given index (AES/CBC, PBKDF2-derived key) and caches it.
    public static Object decrypt(Object[] request) {
        try {
            // A request holds the key holder array, the cache index and the Base64 text, in that
            // order.
            int index = (Integer) request[1];
            String encrypted = (String) request[2];
            Object keyHolder = request[0];
            Object[] cache = decryptCache;
            if (cache == null) {
                cache = new Object[23];
                decryptCache = cache;
            }
            Object value = cache[index];
            // On a cache hit, the stored string is returned with no key or cipher work.
            if (value == null) {
                Object[] keyParts = (Object[]) keyHolder;
                if (keyParts == null) {
                    keyParts = new Object[1];
                    encryptedStrings = keyParts;
                    // placeholder key material
                    keyParts[0] = "KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
                }
                byte[] keyPrefix = (byte[]) keyParts[0];
                // The password is the prefix bytes followed by the suffix bytes. PBKDF2 with
                // HMAC-SHA1, 29 iterations and a 256-bit length yields 32 bytes, so the cipher
                // runs as AES-256.
                if (aesKey == null) {
                    // placeholder key material
                    byte[] keySuffix = "KEY_PLACEHOLDER_KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[keyPrefix.length + keySuffix.length];
                    System.arraycopy(keyPrefix, 0, password, 0, keyPrefix.length);
                    System.arraycopy(keySuffix, 0, password, keyPrefix.length, keySuffix.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // placeholder salt
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 29, 256)).getEncoded();
                    aesKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] data = Base64.getDecoder().decode(encrypted);
                // The first 16 bytes are the IV and the rest is ciphertext. For example, a
                // 44-character string decodes to 32 bytes, leaving one 16-byte block, and a
                // 64-character string decodes to 48 bytes, leaving two blocks.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
                byte[] plain = cipher.doFinal(cipherText);
                value = new String(plain, StandardCharsets.UTF_8);
                // Storing the result means each index is decrypted at most once per load of the
                // class.
                decryptCache[index] = value;
            }
            return value;
        } catch (Throwable t) {
            // Any failure, such as an index outside 0 to 22 or bad padding, escapes as the
            // original throwable without being wrapped.
            throw rethrowUnchecked(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
