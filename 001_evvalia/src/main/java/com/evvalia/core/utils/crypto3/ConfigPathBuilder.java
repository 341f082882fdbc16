/*
 * Builds and edits a separator-joined path into a YAML configuration. Callers push directories
 * with add, pop them with removeLast, and ask whether the path exists or has children in the
 * shared Configuration. Every split and cleanup pattern is kept as an encrypted Base64 literal and
 * turned back into text by leaf at the moment it is needed. leaf caches each result by its index
 * in static state shared by all instances, so each literal is decoded once per class load.
 */
package com.evvalia.core.utils.crypto3;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigPathBuilder implements Cloneable {

    /* Configuration instance. */
    private final Configuration configuration;

    /* Path separator character. */
    private final char separator;

    /* Path string builder. */
    private final StringBuilder path;

    /**
     * Constructs a new ConfigPathBuilder.
     */
    public ConfigPathBuilder(Configuration configuration, char separator) {
        this.configuration = configuration;
        this.separator = separator;
        this.path = new StringBuilder();
    }

    /**
     * Internal copy constructor.
     */
    private ConfigPathBuilder(ConfigPathBuilder other) {
        this.configuration = other.configuration;
        this.separator = other.separator;
        // The copy gets its own StringBuilder, so later edits to either builder do not change the
        // other.
        this.path = new StringBuilder(other.toString());
    }

    /**
     * Appends a new directory to the path.
     */
    public void add(String directory, boolean validate) {
        // Leading and trailing whitespace is removed before any pattern is applied.
        directory = directory.trim();
        String[] split = directory.split((String) leaf(new Object[]{leaf, 0, "CXRTrV8PRCxAZW1rWR+wJWYrdlEKMISuDfpDlhKnJ9s="}));
        // With more than two pieces, the directory is split again by a second pattern and the
        // first piece is kept; otherwise the first piece of the first split is used.
        String check = split.length > 2 ? directory.split((String) leaf(new Object[]{leaf, 1, "UxBg+6CZ+wQArxMJ3mkj2tu6KVwDBskiTk7ErE3GhTQ="}))[0] : split[0];
        check = check.replace((String) leaf(new Object[]{leaf, 2, "bQFYghvpZzJalMtRNuEHoiBuF8wDDf5a5ec0oRx9NpQ="}), "").replace((String) leaf(new Object[]{leaf, 3, "Bu90de7A+7ZDuPfRIrI+P+BU26dLV1YzSvn9ns7Bgu8="}), "");
        if (validate) {
            // In validate mode, segments are popped until the configuration contains path plus
            // separator plus check, or the path is empty, so check is attached under the deepest
            // ancestor that already holds it.
            while (path.length() > 0) {
                String string = path.toString();
                if (configuration.contains(string + separator + check)) {
                    break;
                }
                removeLast();
            }
        }
        // The separator goes in only between segments, so an empty path never starts with one.
        if (path.length() > 0) path.append(separator);
        path.append(check);
    }

    /**
     * Returns the root from this path.
     */
    public String root() {
        if (path.length() == 0) return "";
        // Splits on decrypted text placed around the separator and keeps the first piece; the
        // empty case returns earlier because there is nothing to split.
        String[] spl = path.toString().split((String) leaf(new Object[]{leaf, 4, "Jjk1+lYU7c8S7ugJTLL8g4r8qzGmJvFN8vkI6gb4ng8="}) + separator + (String) leaf(new Object[]{leaf, 5, "jwTXKuzckyt8nSkGmp0oCwHxSvVMnVM+xuZ4p4S3lvs="}));
        return spl[0];
    }

    /**
     * Checks if the path is empty.
     */
    public boolean isEmpty() {
        return path.length() == 0;
    }

    /**
     * Clears the path.
     */
    public void clear() {
        path.setLength(0);
    }

    /**
     * Checks if the path is currently "within" the other path.
     */
    public boolean isWithin(String other) {
        // Arguments are the reverse of contains: here the other string is tested against this
        // path.
        return StringDecryptor.startsWithSeparated(other, path.toString(), separator);
    }

    /**
     * Checks if the path is currently contained in the other path.
     */
    public boolean contains(String other) {
        return StringDecryptor.startsWithSeparated(path.toString(), other, separator);
    }

    /**
     * Checks if the current path is a section within the configuration.
     */
    public boolean exists() {
        String string = path.toString();
        return configuration.isConfigurationSection(string);
    }

    /**
     * Checks if the configuration section at the current path has children.
     */
    public boolean hasChildren() {
        String string = path.toString();
        // The isConfigurationSection test runs first and short-circuits, so getKeys is only
        // reached for a real section; getKeys(false) looks at direct children only.
        return configuration.isConfigurationSection(string) && !configuration.getConfigurationSection(string).getKeys(false).isEmpty();
    }

    /**
     * Removes the last directory in the current path.
     */
    public void removeLast() {
        long index = 0;
        if (path.length() == 0) return;
        String[] split = path.toString().split((String) leaf(new Object[]{leaf, 6, "rtSMwsP1h++vAvilDRoICKylInntzvmhDqCp7KtO1r4="}) + separator + (String) leaf(new Object[]{leaf, 7, "tHd6FZ3IAhpHeY1/D2oBDEa2cCYyT21P7sSgd2HK+sc="}));
        int to = path.length();
        long count = split.length;
        int one = 1;
        // 2*(a&~b)-(a^b) equals a-b, so this indexes count-1, the last piece: for count 4 it gives
        // 8-5=3, and for count 3 it gives 4-2=2.
        String str = split[(int) (2 * (count & ~one) - (count ^ one))];
        long lastLength = str.length();
        // By the same identity this is max(0, to - lastLength - 1), written into the upper 32 bits
        // of index. A path of length 9 whose last piece has length 3 keeps 5 characters, dropping
        // the piece and one separator before it; a single segment gives max(0,-1)=0.
        index ^= ((long) Math.max(0, 2 * (to & ~lastLength) - (to ^ lastLength) + ~one + one) << 32 ^ index) & -1L << 32;
        // The shift reads the kept length back out, and everything after it is cut.
        path.replace((int) (index >>> 32), path.length(), "");
    }

    /**
     * Copies this ConfigPathBuilder instance.
     */
    protected ConfigPathBuilder copy() {
        return new ConfigPathBuilder(this);
    }

    @Override
    public String toString() {
        return path.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Delegates to copy rather than Object.clone, so no CloneNotSupportedException comes from
        // here.
        return this.copy();
    }

    /* Derived AES key, built on first use. */
    private static Object secretKey;

    /**
     * Decrypts the Base64 payload at args[2] and caches it under the index at args[1];
     * args[0] holds the first part of the key password.
     */
    public static Object leaf(Object[] args) {
        try {
            // args[1] is the cache slot and must be within 0..7, the size of the cache array
            // created below.
            int key = (Integer) args[1];
            String value = (String) args[2];
            Object idObj = args[0];
            Object[] cache = ConfigPathBuilder.decrypted;
            if (cache == null) {
                cache = new Object[8];
                ConfigPathBuilder.decrypted = cache;
            }
            Object result = cache[key];
            if (result == null) {
                // Callers pass the static leaf field, which is null on first use; the holder built
                // here is stored in it, so later calls reuse the same prefix.
                Object[] holder = (Object[]) idObj;
                if (holder == null) {
                    holder = new Object[1];
                    leaf = holder;
                    holder[0] = "PASSWORD_PART_1".getBytes(StandardCharsets.UTF_8);
                }
                byte[] prefix = (byte[]) holder[0];
                // The AES key is derived once with PBKDF2-HMAC-SHA1 at 256 bits and reused for
                // every slot.
                if (secretKey == null) {
                    byte[] suffix = "PASSWORD_PART_2".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[prefix.length + suffix.length];
                    System.arraycopy(prefix, 0, password, 0, prefix.length);
                    System.arraycopy(suffix, 0, password, prefix.length, suffix.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 3, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] payload = Base64.getDecoder().decode(value);
                // The payload is laid out as a 16-byte IV followed by the CBC ciphertext.
                byte[] iv = Arrays.copyOfRange(payload, 0, 16);
                byte[] encrypted = Arrays.copyOfRange(payload, 16, payload.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] decryptedBytes = cipher.doFinal(encrypted);
                result = new String(decryptedBytes, StandardCharsets.UTF_8);
                // Storing the text means each index is decrypted at most once.
                ConfigPathBuilder.decrypted[key] = result;
            }
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Generic rethrow lets checked exceptions pass out of leaf unchanged without being declared or
     * wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /* Decrypted strings by index. */
    private static Object[] decrypted;

    /* Holder for the first part of the key password. */
    private static Object[] leaf;
}
