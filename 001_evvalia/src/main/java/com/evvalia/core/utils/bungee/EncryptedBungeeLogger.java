/*
 * Writes plugin log lines to the BungeeCord proxy console, building each line from fixed text
 * pieces stored as AES-encrypted Base64 strings that are decrypted on demand. Each logging method
 * joins decrypted pieces with the prefix, the plugin name and the message, then sends the result
 * through a BungeeSender that wraps the console. The static decrypt method derives one AES key on
 * first use and caches each decrypted string by its index, so all instances share both the key and
 * the cached text.
 */
package com.evvalia.core.utils.bungee;

import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;

public class EncryptedBungeeLogger implements LoggingProvider {

    /**
     * Derived by decrypt on its first call and reused by every later call; held as Object and cast
     * back to SecretKey when used.
     */
    private static Object aesKey;

    private final String prefix;
    private final String pluginName;
    private final BungeeSender sender;

    /**
     * Starts false, so debug output stays suppressed until setDebug(true) is called.
     */
    private boolean debugEnabled;

    public EncryptedBungeeLogger(String prefix) {
        this.prefix = prefix;

        // With no name given, the stored name is the decrypted text at index 0.
        pluginName = (String) decrypt(new Object[]{holder, 0, "RFAcNn4Eq5ziJyNAc4P/nHVBvLbi6maCwhWaVc7FuLU="});

        sender = new BungeeSender(ProxyServer.getInstance().getConsole());
    }

    public EncryptedBungeeLogger(String prefix, String pluginName) {
        this.prefix = prefix;

        // The given name is placed between the decrypted pieces at indexes 1 and 2; holder may
        // still be null on this first call, in which case decrypt creates it.
        this.pluginName = (String) decrypt(new Object[]{holder, 1, "A2o+I0RC43FM6qWBIIc6zOzsbhxZz6TJFKOsK1j6FOo="})
                + pluginName
                + (String) decrypt(new Object[]{holder, 2, "w+Stc2p6vH8psnOi3Si2+2xMPJwSp8r+rFMgOh0PHls="});

        sender = new BungeeSender(ProxyServer.getInstance().getConsole());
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
        // Severe messages use exactly the same format as error.
        error(message);
    }

    @Override
    public void warning(String message) {
        warn(message);
    }

    @Override
    public void info(String message) {
        // Unlike error, warn and debug, no decrypted piece sits between the plugin name and the
        // message.
        sender.sendMessage(((String) decrypt(new Object[]{holder, 3, "dKJKhiGARXcaP+bfXgwPNKHrCFwWheQtj3P4BG2nP5k="}))
                + prefix
                + ((String) decrypt(new Object[]{holder, 4, "aF2afkdsyhOElKz5uVtnLky7oPqKnZQVFbnCCZky89U="}))
                + pluginName + message);
    }

    @Override
    public void error(String message) {
        sender.sendMessage(((String) decrypt(new Object[]{holder, 5, "cIqN8pTPHDsn/dE05Aoeaqam/HvCRLzmig8GNvh9jRI="}))
                + prefix
                + ((String) decrypt(new Object[]{holder, 6, "EaKktvWoPK29+gjWmYKL/274IoJMG7JULMvXRRul+2s="}))
                + pluginName
                + ((String) decrypt(new Object[]{holder, 7, "4jQNA9DxJ+GRR9iWEmXgrRx/VK09ohC8eCYW07OoJho="}))
                + message);
    }

    @Override
    public void warn(String message) {
        sender.sendMessage(((String) decrypt(new Object[]{holder, 8, "ACphSJkAajn8c8EobSjG6ZxM22qsR2ScRNKwa9wmOoI="}))
                + prefix
                + ((String) decrypt(new Object[]{holder, 9, "RDkw8+OZsmy5oKyY5vEYKyW1q253lZbcKC7UUkGTPp8="}))
                + pluginName
                + ((String) decrypt(new Object[]{holder, 10, "ixmP4EKTT/Ku9xBnLAyiNrYQfx2ndVfww/7JR4ypZFM="}))
                + message);
    }

    @Override
    public void debug(String message) {
        // When debug is off, nothing is decrypted or sent.
        if (debugEnabled) {
            sender.sendMessage(((String) decrypt(new Object[]{holder, 11, "ld+3+E6onKdMW+h+jsUDsz7ZsvwEeLhJgj2S1Dyzjjw="}))
                    + prefix
                    + ((String) decrypt(new Object[]{holder, 12, "HpObZTEeqOYlL8LTzVIQf9TChjKvjWlv/zUUJwNFpug="}))
                    + pluginName
                    + ((String) decrypt(new Object[]{holder, 13, "wh/+qNIDsjiJ6ZdMxOjMfeEASorwtmkag34gOlokw/c="}))
                    + message);
        }
    }

    /**
     * Decrypted strings by index, created lazily with fourteen slots to match indexes 0 to 13 used
     * above.
     */
    private static Object[] cache;
    /**
     * Holds the key bytes in slot 0; stays null until the first decrypt call creates it.
     */
    private static Object[] holder;

    /**
     * Expects keys as {holder array, cache index, Base64 payload}. A filled cache slot is returned
     * without reading the payload, so each index must always pair with the same ciphertext.
     */
    public static Object decrypt(Object[] keys) {
        try {
            int index = (int) keys[1];
            String base64 = (String) keys[2];

            if (cache == null) cache = new Object[14]; // one slot per encrypted string of this class
            Object result = cache[index];
            if (result != null) return result;

            Object[] ref = (Object[]) keys[0];
            // A null holder from the caller is replaced by a new array that is also stored in the
            // static field, so later calls pass it in.
            if (ref == null) {
                ref = holder = new Object[1];
                ref[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
            }
            byte[] someObf = (byte[]) ref[0];

            // The two byte parts are joined end to end, used as a password, and stretched with
            // PBKDF2-HMAC-SHA1 over 12 iterations to 256 bits, which gives an AES-256 key.
            if (aesKey == null) {
                byte[] morePart = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                byte[] fullKey = new byte[someObf.length + morePart.length];

                System.arraycopy(someObf, 0, fullKey, 0, someObf.length);
                System.arraycopy(morePart, 0, fullKey, someObf.length, morePart.length);

                SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                PBEKeySpec spec = new PBEKeySpec(new String(fullKey, StandardCharsets.UTF_8).toCharArray(), salt, 12, 256);
                SecretKey tmp = skf.generateSecret(spec);
                byte[] encoded = tmp.getEncoded();
                aesKey = new SecretKeySpec(encoded, "AES");
            }

            // the first 16 bytes of the payload are the IV
            byte[] decoded = Base64.getDecoder().decode(base64);
            // A payload shorter than 16 bytes makes the second copy throw, since its start index
            // is past the end.
            byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
            byte[] enc = Arrays.copyOfRange(decoded, 16, decoded.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
            // doFinal also removes the PKCS5 padding; a wrong key or damaged payload typically
            // fails here with a padding error.
            byte[] decrypted = cipher.doFinal(enc);
            return cache[index] = new String(decrypted, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            // Checked crypto exceptions pass out unwrapped, so callers see the original exception
            // type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable is rethrown as is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
