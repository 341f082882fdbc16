/*
 * Builds a config value from a map of string-to-integer counts supplied by a callable, keeping
 * only the non-zero entries and nesting them under a name that is decrypted at run time. The
 * static decrypt method derives an AES key once from two byte parts and a salt with PBKDF2, splits
 * the Base64 input into a 16-byte IV and ciphertext, decrypts with CBC and caches the text by
 * index. The key, cache and holder are static, so all instances share them and the first call
 * fills them.
 */
package com.evvalia.core.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.evvalia.core.lib.data.builder.ConfigBuilder;

public class EncryptedMapLoader extends AbstractLoader {

    private final Callable<Map<String, Integer>> source;

    private static Object key;
    private static Object[] cache;
    private static Object[] dataHolder;

    public EncryptedMapLoader(String path, Callable<Map<String, Integer>> source) {
        super(path);
        this.source = source;
    }

    @Override
    protected ConfigBuilder.ValueHolder build() throws Exception {
        ConfigBuilder builder = new ConfigBuilder();
        // Any exception from the callable propagates out of build; a null or empty map yields
        // null.
        Map<String, Integer> map = source.call();

        if (map == null || map.isEmpty()) {
            return null;
        }

        boolean allSkipped = true;
        // Zero-valued entries are dropped, so {a=3, b=0} leaves the builder holding only a=3.
        for (Map.Entry<String, Integer> trigger : map.entrySet()) {
            if (trigger.getValue() != 0) {
                allSkipped = false;
                builder.putValue(trigger.getKey(), trigger.getValue());
            }
        }

        // every entry had a zero value, so there is nothing to report
        if (allSkipped) {
            return null;
        }

        return new ConfigBuilder().putObject((String) decrypt(new Object[]{EncryptedMapLoader.dataHolder, 0,
                "/YBrICUkUZEEpY10dl4XynlUCKdR9T3nlCrISVR9xjE="}), builder.build()
        ).build();
    }

    /**
     * Expects o as [holder array or null, int cache index, Base64 text]; the cache has one slot,
     * so only index 0 works.
     */
    public static Object decrypt(Object[] o) {
        try {
            int i = (int) o[1];
            String str = (String) o[2];

            Object holder = o[0];
            if (cache == null) {
                cache = new Object[1];
            }
            // A cached hit skips decryption entirely, so slot i keeps whatever text was decrypted
            // first, even if a later call passes different input.
            String s = (String) cache[i];

            if (s == null) {
                Object[] object = (Object[]) holder;
                if (object == null) {
                    object = new Object[1];
                    dataHolder = object;

                    // first part of the key password
                    byte[] prefix = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                    object[0] = prefix;
                }

                byte[] aes = (byte[]) object[0];

                if (key == null) {
                    // second part of the key password
                    byte[] suffix = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                    int l = aes.length;
                    l += suffix.length;

                    // The password is the prefix bytes followed directly by the suffix bytes.
                    byte[] password = new byte[l];
                    System.arraycopy(aes, 0, password, 0, aes.length);
                    System.arraycopy(suffix, 0, password, aes.length, suffix.length);

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    // Uses 28 iterations and a 256-bit output, which becomes an AES-256 key.
                    byte[] sec = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(),
                            salt, 28, 256)).getEncoded();

                    key = new SecretKeySpec(sec, "AES");
                }

                byte[] data;

                data = Base64.getDecoder().decode(str);

                // The decoded input must hold at least 16 bytes; with fewer, the second
                // copyOfRange throws.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] decData = Arrays.copyOfRange(data, 16, data.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) key, new IvParameterSpec(iv));

                // A wrong key or corrupted data makes doFinal throw, and that exception is
                // rethrown below.
                byte[] bytes = cipher.doFinal(decData);
                s = new String(bytes, StandardCharsets.UTF_8);

                cache[i] = s;
            }

            return s;
        } catch (Throwable e) {
            // Checked exceptions leave unwrapped, keeping their original type though decrypt
            // declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased, so the throwable is thrown unchanged; the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
