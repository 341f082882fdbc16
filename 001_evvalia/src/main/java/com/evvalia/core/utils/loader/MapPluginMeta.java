/*
 * Serves plugin metadata (entry class, hard and soft dependencies, name, version) from a plain map
 * whose lookup keys are not stored as readable text but recovered at run time. Each getter passes
 * a fixed cache index and a Base64 blob to decrypt. Decrypt derives an AES key once, decrypts the
 * blob, and caches the resulting key string by index in static state shared by all instances. The
 * getters then read the map with that string, so the first call of each getter pays for the cipher
 * and later calls reuse the stored string.
 */
package com.evvalia.core.utils.loader;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MapPluginMeta implements PluginMeta {
    /**
     * Holds the metadata values; the constructor keeps the caller's reference, so later changes to
     * that map show through the getters.
     */
    private final Map<String, Object> data;

    public MapPluginMeta(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String getMain() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Index 0 selects the cache slot. stringHolder is read when the argument array is built,
        // so on the very first decrypt call it is null and decrypt fills it. Returns null when the
        // map has no entry for the decrypted key, and throws ClassCastException if the value is
        // not a String.
        return (String) data.get((String) decrypt(new Object[]{stringHolder, 0, "n+2Ghhi1N4Qq/Iwp0b9gqOtZWamxUDWnz39rC+xcrqg="}));
    }

    @Override
    public Set<String> getDepends() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Unlike getMain, a missing entry yields an empty immutable set instead of null. The cast
        // only checks for Set at run time, so element types are not verified here.
        return (Set<String>) data.getOrDefault((String) decrypt(new Object[]{stringHolder, 1, "j0DN8bUtJde21gvE+LOjWAY94ksPQhrZkv7MfdxGE2k="}), Collections.emptySet());
    }

    @Override
    public Set<String> getSoftDepends() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Same lookup pattern as getDepends, using cache slot 2.
        return (Set<String>) data.getOrDefault((String) decrypt(new Object[]{stringHolder, 2, "/ZaovxcQNoZBAl3RBxrB8GYRGZEOPlf62FfvY+6IzKQ="}), Collections.emptySet());
    }

    @Override
    public String getName() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Slot 3; like getMain, this returns null when the key is absent.
        return (String) data.get((String) decrypt(new Object[]{stringHolder, 3, "gK6ILmsLejP8SNC768lzM2+dn7/VR/Frpw/vY8vjPZw="}));
    }

    @Override
    public String getVersion() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Slot 4 is the last slot of the five-element cache, so the five getters use indexes 0
        // through 4, one each.
        return (String) data.get((String) decrypt(new Object[]{stringHolder, 4, "ipBfmxaiJsx9L0cndy5HhdaGvQJdnnyn05LrummmS4I="}));
    }

    /**
     * Lazily filled static state shared across instances: cipherKey holds the derived AES key,
     * cache holds the decrypted strings by index, and stringHolder is a one-element array wrapping
     * the first part of the key password bytes.
     */
    private static Object cipherKey; private static Object[] cache;private static Object[] stringHolder;

    // Decrypts an AES/CBC string (IV in the first 16 bytes) with a PBKDF2-derived key and caches it by index.
    public static Object decrypt(Object[] args) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Argument layout: [0] is the holder array, which may be null; [1] is the cache index,
        // which must be below 5; [2] is Base64 text of the IV followed by the ciphertext.
        int idx = (int) args[1];
        String s = (String) args[2];
        Object holder = args[0];

        Object[] cc = cache;
        // The cache is created on first use with five slots. An index of 5 or more throws
        // ArrayIndexOutOfBoundsException.
        if (cc == null) {
            cc = new Object[5];
            cache = cc;
        }

        Object result = cc[idx];
        // A stored non-null string skips all crypto below, so repeat calls for the same index
        // return it without touching the cipher.
        if (result == null) {
            Object[] sh = (Object[]) holder;
            // A null holder means the password prefix has not been built yet. It is built here and
            // published through stringHolder, so later getter calls pass it in.
            if (sh == null) {
                sh = new Object[1];
                stringHolder = sh;
                // Each size, index and byte value is written as (a & ~b) | (~a & b), which equals
                // a XOR b, so the actual constants are known only after evaluation.
                byte[] arr = new byte[22025 & ~22041 | ~22025 & 22041];
                arr[41099 & ~41093 | ~41099 & 41093] = (byte) (41207 & ~41099 | ~41207 & 41099);
                arr[51383 & ~51390 | ~51383 & 51390] = (byte) (-51455 & ~51390 | ~-51455 & 51390);
                arr[3855 & ~3852 | ~3855 & 3852] = (byte) (-3918 & ~3852 | ~-3918 & 3852);
                arr[20026 & ~20021 | ~20026 & 20021] = (byte) (-20012 & ~20021 | ~-20012 & 20021);
                arr[10959 & ~10948 | ~10959 & 10948] = (byte) (10917 & ~10948 | ~10917 & 10948);
                arr[61702 & ~61706 | ~61702 & 61706] = (byte) (61743 & ~61706 | ~61743 & 61706);
                arr[8234 & ~8226 | ~8234 & 8226] = (byte) (-8273 & ~8226 | ~-8273 & 8226);
                arr[39920 & ~39925 | ~39920 & 39925] = (byte) (39875 & ~39925 | ~39875 & 39925);
                arr[57683 & ~57687 | ~57683 & 57687] = (byte) (-57627 & ~57687 | ~-57627 & 57687);
                arr[43230 & ~43230 | ~43230 & 43230] = (byte) (43168 & ~43230 | ~43168 & 43230);
                arr[5754 & ~5757 | ~5754 & 5757] = (byte) (-5754 & ~5757 | ~-5754 & 5757);
                arr[9971 & ~9970 | ~9971 & 9970] = (byte) (9864 & ~9970 | ~9864 & 9970);
                arr[25819 & ~25821 | ~25819 & 25821] = (byte) (-25782 & ~25821 | ~-25782 & 25821);
                arr[27980 & ~27974 | ~27980 & 27974] = (byte) (27905 & ~27974 | ~27905 & 27974);
                arr[10363 & ~10361 | ~10363 & 10361] = (byte) (-10289 & ~10361 | ~-10289 & 10361);
                arr[41416 & ~41413 | ~41416 & 41413] = (byte) (41422 & ~41416 | ~41422 & 41416);
                sh[0] = arr;
            }
            // sb is the first part of the PBKDF2 password; the second part is built below while
            // the key is still missing.
            byte[] sb = (byte[]) sh[0];

            // The key is derived once and reused for every index, because it depends on neither s
            // nor idx.
            if (cipherKey == null) {
                byte[] arr = new byte[15216 & ~15184 | ~15216 & 15184];
                arr[31519 & ~31504 | ~31519 & 31504] = (byte) (31569 & ~31519 | ~31569 & 31519);
                arr[15565 & ~15563 | ~15565 & 15563] = (byte) (-15500 & ~15563 | ~-15500 & 15563);
                arr[19527 & ~19527 | ~19527 & 19527] = (byte) (19495 & ~19527 | ~19495 & 19527);
                arr[12884 & ~12865 | ~12884 & 12865] = (byte) (-12841 & ~12865 | ~-12841 & 12865);
                arr[62467 & ~62494 | ~62467 & 62494] = (byte) (62576 & ~62494 | ~62576 & 62494);
                arr[46013 & ~46014 | ~46013 & 46014] = (byte) (-45965 & ~46014 | ~-45965 & 46014);
                arr[40612 & ~40631 | ~40612 & 40631] = (byte) (-40629 & ~40631 | ~-40629 & 40631);
                arr[3262 & ~3253 | ~3262 & 3253] = (byte) (-3322 & ~3253 | ~-3322 & 3253);
                arr[30550 & ~30541 | ~30550 & 30541] = (byte) (-30482 & ~30541 | ~-30482 & 30541);
                arr[26824 & ~26825 | ~26824 & 26825] = (byte) (-26865 & ~26825 | ~-26865 & 26825);
                arr[44367 & ~44382 | ~44367 & 44382] = (byte) (44362 & ~44382 | ~44362 & 44382);
                arr[2596 & ~2612 | ~2596 & 2612] = (byte) (2601 & ~2612 | ~2601 & 2612);
                arr[19511 & ~19493 | ~19511 & 19493] = (byte) (-19474 & ~19493 | ~-19474 & 19493);
                arr[59718 & ~59738 | ~59718 & 59738] = (byte) (59762 & ~59738 | ~59762 & 59738);
                arr[49069 & ~49071 | ~49069 & 49071] = (byte) (-49133 & ~49071 | ~-49133 & 49071);
                arr[56985 & ~56983 | ~56985 & 56983] = (byte) (57082 & ~56983 | ~57082 & 56983);
                arr[36813 & ~36810 | ~36813 & 36810] = (byte) (-36816 & ~36810 | ~-36816 & 36810);
                arr[1732 & ~1741 | ~1732 & 1741] = (byte) (1729 & ~1741 | ~1729 & 1741);
                arr[39946 & ~39956 | ~39946 & 39956] = (byte) (-39939 & ~39956 | ~-39939 & 39956);
                arr[48332 & ~48342 | ~48332 & 48342] = (byte) (48285 & ~48342 | ~48285 & 48342);
                arr[22102 & ~22110 | ~22102 & 22110] = (byte) (22082 & ~22110 | ~22082 & 22110);
                arr[41245 & ~41241 | ~41245 & 41241] = (byte) (-41231 & ~41241 | ~-41231 & 41241);
                arr[26490 & ~26486 | ~26490 & 26486] = (byte) (-26447 & ~26486 | ~-26447 & 26486);
                arr[27830 & ~27810 | ~27830 & 27810] = (byte) (-27832 & ~27810 | ~-27832 & 27810);
                arr[10544 & ~10543 | ~10544 & 10543] = (byte) (-10531 & ~10543 | ~-10531 & 10543);
                arr[45321 & ~45343 | ~45321 & 45343] = (byte) (45432 & ~45343 | ~45432 & 45343);
                arr[27154 & ~27141 | ~27154 & 27141] = (byte) (27192 & ~27141 | ~27192 & 27141);
                arr[22613 & ~22623 | ~22613 & 22623] = (byte) (22596 & ~22623 | ~22596 & 22623);
                arr[19636 & ~19629 | ~19636 & 19629] = (byte) (-19608 & ~19629 | ~-19608 & 19629);
                arr[59813 & ~59837 | ~59813 & 59837] = (byte) (59861 & ~59837 | ~59861 & 59837);
                arr[14566 & ~14571 | ~14566 & 14571] = (byte) (-14465 & ~14571 | ~-14465 & 14571);
                arr[268 & ~265 | ~268 & 265] = (byte) (-299 & ~265 | ~-299 & 265);

                // Since -~n - 1 equals n, the length is sb.length + arr.length, with sb first and
                // arr after it.
                byte[] b = new byte[sb.length - ~arr.length - 1];
                System.arraycopy(sb, 0, b, 0, sb.length);
                // ~-1 is 0, so arr is placed directly after sb's bytes.
                System.arraycopy(arr, 0, b, sb.length - (~-1), arr.length);
                SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                // Changing this salt, the iteration count or the password bytes changes the key,
                // and every stored blob then fails to decrypt, usually with BadPaddingException.
                byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                // The joined bytes are decoded as UTF-8 to form the password. 25 PBKDF2 iterations
                // yield a 256-bit key, which is used for AES-256.
                PBEKeySpec spec = new PBEKeySpec((new String(b, StandardCharsets.UTF_8)).toCharArray(), salt, 25, 256);
                byte[] key = f.generateSecret(spec).getEncoded();
                cipherKey = new SecretKeySpec(key, "AES");
            }

            // Malformed Base64 throws IllegalArgumentException. The first 16 decoded bytes are the
            // CBC IV and the rest is ciphertext; a decoded blob shorter than 16 bytes makes the
            // second copy throw.
            byte[] ciphertext = Base64.getDecoder().decode(s);
            byte[] iv = Arrays.copyOfRange(ciphertext, 0, 16);
            byte[] ct = Arrays.copyOfRange(ciphertext, 16, ciphertext.length);

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));
            // Plaintext bytes are read as UTF-8. For example, the blob passed with slot 0 becomes
            // the map key that getMain looks up.
            result = new String(c.doFinal(ct), StandardCharsets.UTF_8);
            // Written through the static field, which is the same array as cc after the null check
            // above.
            cache[idx] = result;
        }
        return result;
    }
}
