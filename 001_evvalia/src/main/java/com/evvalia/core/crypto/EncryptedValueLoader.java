/*
 * Builds a two-level configuration value from a supplied map of integer maps and nests it under
 * one key string that is recovered at run time by AES decryption. The load method calls the
 * source, copies each non-empty inner map into its own builder, and wraps the result. The decrypt
 * method derives one AES key through PBKDF2 on first use. That key and each decrypted string stay
 * in static fields shared by all instances.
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

import com.evvalia.core.internal.data.builder.ConfigBuilder;

public class EncryptedValueLoader extends AbstractLoader {
    /**
     * Called once per load; a null or empty result makes load return null.
     */
    private final Callable<Map<String, Map<String, Integer>>> source;
    /**
     * Derived AES key, set by the first decrypt call that needs it and reused afterwards by every
     * instance.
     */
    private static Object cipherKey;
    /**
     * Decrypted strings by index, created lazily with one slot, so index 0 is the only usable
     * index.
     */
    private static Object[] cache;
    /**
     * Holds the first key-password part; starts null and is filled by decrypt when it is passed
     * null.
     */
    private static Object[] stash;

    public EncryptedValueLoader(String name, Callable<Map<String, Map<String, Integer>>> callable) {
        super(name);
        this.source = callable;
    }

    @Override
    public ConfigBuilder.ValueHolder load() throws Exception {
        ConfigBuilder root = new ConfigBuilder();
        Map<String, Map<String, Integer>> map = this.source.call();
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Stays true unless some inner map has an entry, so a map whose groups are all empty also
        // yields null.
        boolean allEmpty = true;
        for (Map.Entry<String, Map<String, Integer>> outerEntry : map.entrySet()) {
            ConfigBuilder inner = new ConfigBuilder();
            boolean innerEmpty = true;
            for (Map.Entry<String, Integer> innerEntry : map.get(outerEntry.getKey()).entrySet()) {
                inner.add(innerEntry.getKey(), innerEntry.getValue());
                innerEmpty = false;
            }
            // only groups with at least one value are added
            if (!innerEmpty) {
                allEmpty = false;
                root.put(outerEntry.getKey(), inner.build());
            }
        }
        if (allEmpty) {
            return null;
        }
        // The built root is stored under the decrypted string, so the result has exactly one
        // top-level key.
        return new ConfigBuilder()
                .put((String) EncryptedValueLoader.decrypt(new Object[]{stash, 0, "RAKzG+L/q8XTJbk4SGvLUntHkJ8FoTcqAAKBCU7BKxw="}), root.build()).build();
    }

    /*
     * Decrypts and caches the string at index args[1]. args[0] holds the array with the
     * first part of the key password, args[2] the Base64 of IV and ciphertext.
     */
    public static Object decrypt(Object[] objectArray) {
        try {
            int index = (Integer) objectArray[1];
            String encoded = (String) objectArray[2];
            Object stashArgument = objectArray[0];
            Object[] cacheArray = EncryptedValueLoader.cache;
            if (cacheArray == null) {
                cacheArray = new Object[1];
                EncryptedValueLoader.cache = cacheArray;
            }
            // A cached string skips key derivation and decryption entirely.
            Object object = cacheArray[index];
            if (object == null) {
                Object[] objectArray2 = (Object[]) stashArgument;
                // When the caller passes null, the first password part is created and kept in the
                // static stash for later calls.
                if (objectArray2 == null) {
                    objectArray2 = new Object[1];
                    EncryptedValueLoader.stash = objectArray2;
                    objectArray2[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }
                byte[] byArray = (byte[]) objectArray2[0];
                if (cipherKey == null) {
                    byte[] byArray2 = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    // The password is the part-one bytes followed by the part-two bytes, turned
                    // back into a string for PBEKeySpec.
                    byte[] byArray3 = new byte[byArray.length + byArray2.length];
                    System.arraycopy(byArray, 0, byArray3, 0, byArray.length);
                    System.arraycopy(byArray2, 0, byArray3, byArray.length, byArray2.length);
                    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] byArray4 = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    // 27 is passed as the PBKDF2 iteration count and 256 as the key length in
                    // bits, giving a 32-byte AES key.
                    EncryptedValueLoader.cipherKey = new SecretKeySpec(secretKeyFactory.generateSecret(new PBEKeySpec(new String(byArray3, StandardCharsets.UTF_8).toCharArray(), byArray4, 27, 256)).getEncoded(), "AES");
                }
                byte[] decoded = Base64.getDecoder().decode(encoded);
                // The first 16 bytes are the IV; for example, a 32-byte decoded value leaves one
                // 16-byte AES block of ciphertext.
                byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(decoded, 16, decoded.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));
                // doFinal removes PKCS5 padding and throws if the key or the padding does not
                // match.
                byte[] plain = cipher.doFinal(cipherText);
                object = new String(plain, StandardCharsets.UTF_8);
                EncryptedValueLoader.cache[index] = object;
            }
            return object;
        } catch (Throwable thrown) {
            // Checked crypto exceptions reach callers unwrapped, without a throws clause on
            // decrypt.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable propagates as is; the
        // return type lets callers write throw.
        throw (T) thrown;
    }
}
