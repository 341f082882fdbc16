/*
 * Decrypts Base64-encoded AES/CBC strings stored in the code and caches each result by a fixed
 * index. The AES key is derived once, on the first cache miss, with PBKDF2 over two joined
 * password parts and a salt, and is then kept in a static field. decryptSplit builds a split
 * pattern from two resolved entries and emits a third entry per extra part, while
 * startsWithSeparated is a standalone prefix test.
 */
package com.evvalia.core.utils.crypto3;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringDecryptor {
   /**
    * Built lazily in resolve and reused for every later index.
    */
   private static Object secretKey;
   /**
    * Holds three slots, so valid indices are 0 to 2; any other index throws, and the error is
    * rethrown unchecked.
    */
   private static Object[] cache;
   /**
    * Slot 0 holds the first password part; it is filled when resolve first receives a null holder.
    */
   private static Object[] keyMaterial;

   /**
    * Returns false for an empty prefix or when str equals prefix exactly; for example, prefix
    * "ab", str "ab:x" and separator ':' give true.
    */
   public static boolean startsWithSeparated(String prefix, String str, char separator) {
      if (prefix.isEmpty()) {
         return false;
      } else {
         return str.startsWith(prefix) && str.substring(prefix.length()).startsWith(String.valueOf(separator));
      }
   }

   public static String decryptSplit(String input, char delimiter) {
      // The pattern is a regex, and trailing empty parts are dropped.
      String[] parts = input.split(
         (String) resolve(new Object[]{keyMaterial, 0, "vG/c2HoUUeq91f0caY6g/gHfLphspPBg3N+UxyETT/Y="}) + delimiter + (String) resolve(new Object[]{
               keyMaterial, 1, "bzcsGL2hSOX7QSRZQwWDLUx6qX7GcCpeS8iU8JzTWrY="
            })
      );
      StringBuilder builder = new StringBuilder();

      // one entry for every part after the first
      for (int i = 1; i < parts.length; i++) {
         // Only the number of parts matters, so three parts give entry 2 twice.
         builder.append((String) resolve(new Object[]{keyMaterial, 2, "kSROEVfJI/mPpKR59iyRa+7bqX1vKuaa+F3elsITMaA="}));
      }

      return builder.toString();
   }

   // args: key material holder, cache index, Base64 of IV followed by AES/CBC ciphertext
   public static Object resolve(Object[] args) {
      try {
         int index = (Integer)args[1];
         String encrypted = (String)args[2];
         if (cache == null) {
            cache = new Object[3];
         }

         // A cache hit skips key derivation and decryption.
         if (cache[index] != null) {
            return cache[index];
         } else {
            Object[] material = (Object[])args[0];
            if (material == null) {
               material = new Object[1];
               keyMaterial = material;
               material[0] = "PASSWORD_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
            }

            byte[] firstPart = (byte[])material[0];
            if (secretKey == null) {
               byte[] secondPart = "PASSWORD_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
               byte[] password = new byte[firstPart.length + secondPart.length];
               System.arraycopy(firstPart, 0, password, 0, firstPart.length);
               System.arraycopy(secondPart, 0, password, firstPart.length, secondPart.length);
               SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
               byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
               // This uses 23 iterations and a 256-bit output, which gives an AES-256 key.
               byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 23, 256)).getEncoded();
               secretKey = new SecretKeySpec(encoded, "AES");
            }

            byte[] data = Base64.getDecoder().decode(encrypted);
            // The first 16 bytes (one AES block) are the IV; input shorter than 16 bytes makes the
            // next copy throw.
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, (SecretKey)secretKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherText);
            Object decrypted = new String(plain, StandardCharsets.UTF_8);
            cache[index] = decrypted;
            return decrypted;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased, so the original throwable escapes unchanged; the return type lets
      // callers write throw rethrow(...).
      throw (T) thrown;
   }
}
