/*
 * Formats plugin log lines and sends them to the Velocity proxy console as Adventure components,
 * implementing LoggingProvider. Every fixed text fragment, including the tag and the pieces around
 * the plugin name and message, is held as Base64 AES ciphertext and resolved through the static
 * decrypt method. decrypt derives one shared key on first use and caches each plaintext by its
 * slot index. Each log level assembles prefix, plugin name, tag and message, then sendToConsole
 * applies a text substitution and parses the result with legacy section-sign codes. Debug output
 * appears only after setDebug(true).
 */
package com.evvalia.core.utils.crypto4;

import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ConsoleLogger implements LoggingProvider {

    private final String pluginName;
    private final String logTag;
    private final ConsoleCommandSource consoleSource;
    /**
     * Starts false, so debug messages are dropped until setDebug(true); the other levels never
     * read it.
     */
    private boolean debugEnabled;
    private static final LegacyComponentSerializer legacySerializer = LegacyComponentSerializer.legacySection();
    /**
     * Shared by all instances: the derived AES key, up to 16 cached plaintexts indexed 0 to 15,
     * and the key-material array that decrypt fills in on its first call.
     */
    private static Object secretKey;
    private static Object[] decodedCache;
    private static Object[] keyHolder;

    public ConsoleLogger(String pluginName, ProxyServer server) {
        this.pluginName = pluginName;
        // keyHolder is still null on the very first call; decrypt then creates and stores it, so
        // later calls pass the filled array.
        this.logTag = (String) decrypt(new Object[]{keyHolder, 0, "ac4agFn6krwaejUzrSSffnULBa6KY2UGwIajxMmE6Zk="});
        this.consoleSource = server.getConsoleCommandSource();
    }

    public ConsoleLogger(String pluginName, String suffix, ProxyServer server) {
        this.pluginName = pluginName;
        // The tag is the caller's suffix wrapped between the slot 1 and slot 2 fragments, computed
        // once here rather than per message.
        this.logTag = (String) decrypt(new Object[]{keyHolder, 1, "XuQGds0lSOzxR9dp2lG77tRuYj2H2dBmjLrUGf0iIik="}) + suffix + (String) decrypt(new Object[]{keyHolder, 2, "JCm+415Q7x4IETvXDzc9NkGMyHEWSXAQjgk+VzdVLUI="});
        this.consoleSource = server.getConsoleCommandSource();
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    @Override
    public void severe(String message) {
        // severe maps to error and warning maps to warn, so both interface spellings produce
        // identical output.
        error(message);
    }

    @Override
    public void warning(String message) {
        warn(message);
    }

    @Override
    public void info(String message) {
        // Unlike error, warn and debug, info places no extra fragment between the tag and the
        // message.
        sendToConsole((String) decrypt(new Object[]{keyHolder, 3, "HI1zsWbV2NRnbqbXkDOTw3ccFkAl/CVxH/kVfMWqaG4="}) + pluginName + (String) decrypt(new Object[]{keyHolder, 4, "qxL6Pb6yOiGhT+kbhifoDMKOfhe/ITI6fOsk62xr5Nk="}) + logTag + message);
    }

    @Override
    public void error(String message) {
        sendToConsole((String) decrypt(new Object[]{keyHolder, 5, "Y9Cv8WLwI8zd/TMoqeWMIagakvRIyDIltCW71GfFBf8="}) + pluginName + (String) decrypt(new Object[]{keyHolder, 6, "bzbJaQSqF5XUWPZSbonpQTmre7SuSdnLPYPGxG5wYbI="}) + logTag + (String) decrypt(new Object[]{keyHolder, 7, "9HzMA1G49w3+HQWdjEpWXPQV6JqTef8y+0LI8UZi9nY="}) + message);
    }

    @Override
    public void warn(String message) {
        sendToConsole((String) decrypt(new Object[]{keyHolder, 8, "CST/0gOrzObm0VfvqpEFhU0r9OvzwPnDtu4raeaBHhg="}) + pluginName + (String) decrypt(new Object[]{keyHolder, 9, "/xErypFx95UIe7QHaRPIu6EhvqOPDEGqyB/GBNT+VmM="}) + logTag + (String) decrypt(new Object[]{keyHolder, 10, "DqNLIrHAgkTCo14EHoBzPkX5bs1RZlTOHLHghH5zXNw="}) + message);
    }

    @Override
    public void debug(String message) {
        if (debugEnabled) {
            // The flag is read on every call, so setDebug takes effect for the next message on
            // this instance.
            sendToConsole((String) decrypt(new Object[]{keyHolder, 11, "IBhEhD18KhUZGkr2otsVDIVSZrIY3iwDzsSd7gjwKxE="}) + pluginName + (String) decrypt(new Object[]{keyHolder, 12, "1udi2m5GV7+KapXyZV+GHvUWGLv/Xr++tVgQY0d9n7A="}) + logTag + (String) decrypt(new Object[]{keyHolder, 13, "Y0jrg+WuF1s7Y+okqWQ1TMeL63iB64gZU2ynfga1k/k="}) + message);
        }
    }

    private void sendToConsole(String text) {
        // The substitution runs over the whole assembled line, plugin name and caller message
        // included, before legacy parsing.
        text = text.replace((String) decrypt(new Object[]{keyHolder, 14, "gP84yKqeBXQrhyNK526Z11ZLOL7+wJ3/JOwQjIhkOTQ="}), (String) decrypt(new Object[]{keyHolder, 15, "qPODbBvur+I2ULNAnJ7+zZp7+zCxy8icu8CxV269An4="}));
        // legacySection parses section-sign formatting codes into a styled component.
        TextComponent component = legacySerializer.deserialize(text);
        consoleSource.sendMessage(component);
    }

    // Decrypts the string at the given index and caches it; the AES key is derived on first use.
    public static Object decrypt(Object[] args) {
        try {
            // args holds the key array, the slot index and the Base64 text; an index outside 0 to
            // 15 makes the cache lookup throw, and that is rethrown unchecked.
            int index = (int) args[1];
            String encoded = (String) args[2];
            Object holder = args[0];
            Object[] cache = decodedCache;
            if (cache == null) {
                cache = new Object[16];
                decodedCache = cache;
            }
            Object cached = cache[index];
            // A cache hit returns before any key derivation or cipher work.
            if (cached != null) return cached;
            Object[] slots = (Object[]) holder;
            // Only when no key array exists yet is the first key part created and published to
            // keyHolder.
            if (slots == null) {
                slots = new Object[1];
                keyHolder = slots;
                byte[] part1 = "KEY_PLACEHOLDER1".getBytes(StandardCharsets.UTF_8);
                slots[0] = part1;
            }
            byte[] part1 = (byte[]) slots[0];
            if (secretKey == null) {
                byte[] part2 = "SECOND_KEY_PART_PLACEHOLDER_0000".getBytes(StandardCharsets.UTF_8);
                // The length equals part1.length + part2.length, written with XOR and AND: for 16
                // and 32, 16^32 = 48 and 16&32 = 0, giving 48.
                byte[] merged = new byte[(part1.length ^ part2.length) + 2 * (part1.length & part2.length)];
                System.arraycopy(part1, 0, merged, 0, part1.length);
                System.arraycopy(part2, 0, merged, part1.length, part2.length);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                // PBKDF2 with 6 iterations and a 256-bit output, so the resulting key is used for
                // AES-256.
                KeySpec keyspec = new PBEKeySpec(new String(merged, StandardCharsets.UTF_8).toCharArray(), salt, 6, 256);
                byte[] keyBytes = factory.generateSecret(keyspec).getEncoded();
                secretKey = new SecretKeySpec(keyBytes, "AES");
            }
            byte[] decoded = Base64.getDecoder().decode(encoded);
            // The first 16 decoded bytes are the CBC IV and the rest is ciphertext; input shorter
            // than 16 bytes makes the second copyOfRange throw.
            byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
            byte[] ciphertext = Arrays.copyOfRange(decoded, 16, decoded.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or corrupted input typically surfaces as
            // BadPaddingException from doFinal.
            cipher.init(2, (SecretKey) secretKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(ciphertext);
            Object result = new String(plain, StandardCharsets.UTF_8);
            cache[index] = result;
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast to T lets checked exceptions escape undeclared; the RuntimeException
     * return type only lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}
