/*
 * Picks and builds the plugin loader for the running proxy or server platform, and decrypts the
 * Base64 AES texts used in its exception messages. createInstance tests the platforms in a fixed
 * order: Spigot, then Bungee, then Velocity. It casts the given loader object and bootstrap to
 * that platform's types. decrypt derives one AES key on first use and keeps it, with a cache of
 * plaintexts by index, in static fields, so later calls with the same index return the cached
 * text.
 */
package com.evvalia.core.utils.loader.crypto;

import com.evvalia.core.utils.bukkit.b.BukkitCoreLoader;
import com.evvalia.core.utils.bungee.BungeePluginLoader;
import com.evvalia.core.utils.crypto4.VelocityPluginLoader;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.PluginLoaderInterface;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.loader.BukkitMemoryLoader;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.platform.velocity.loader.VelocityLoader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PluginLoaderFactory implements PluginLoaderInterface {

    @Override
    public PluginLoader<?> createInstance(Object object, LoaderBootstrap<?> loaderBootstrap) {
        // Spigot is tested first, so it wins if more than one platform check would hold.
        if (PluginPlatform.isSpigot()) {
            // A memory-backed Bukkit loader is refused; its message is two decrypted pieces joined
            // together.
            if (object instanceof BukkitMemoryLoader) {
                throw new IllegalArgumentException((String) decrypt(new Object[] { stringData, 0, "6s94GcNOOw0+MoHxx5t+/HtgaDvN0Pd4Tk38Tlfy/gnw2NhNpMLWbKrbKGfurWBVCyz/4I5dyUVotgs6iKcRH1XCyoti4GTmBR+yogoK3/disVKuSlIlbIEujv/EwgEFNzN86eMUfQGJtROjE/j89Q==" }) + (String) decrypt(new Object[] { stringData, 1, "8QHu0kEujDGZjv4/PkYn3XdxFehcE+CC4iiglKB6sfs=" }));
            } else {
                // Any other object is cast to BukkitLoader, so a non-Bukkit object fails with
                // ClassCastException; the bootstrap cast is unchecked.
                return new BukkitCoreLoader((BukkitLoader) object, (LoaderBootstrap<BukkitLoader>) loaderBootstrap);
            }
        } else if (PluginPlatform.isBungee()) {
            return new BungeePluginLoader((BungeeLoader) object, (LoaderBootstrap<BungeeLoader>) loaderBootstrap);
        } else if (PluginPlatform.isVelocity()) {
            return new VelocityPluginLoader((VelocityLoader) object, (LoaderBootstrap<VelocityLoader>) loaderBootstrap);
        } else {
            // The message embeds the object's simple class name, so a null object throws
            // NullPointerException here instead.
            throw new IllegalArgumentException((String) decrypt(new Object[] { stringData, 2, "Htj2swDqqnXYZRkh/iLkibVtAX0Rtf88lYQ2WpqfEcwtxlHXeve8jIzgrqh1dm1i" }) + (String) decrypt(new Object[] { stringData, 3, "GxlF8cnK4/nMNsegk8qb1gT0scOr4QXT0vlHj1WtB/4=" }) + (object.getClass().getSimpleName()) + (String) decrypt(new Object[] { stringData, 4, "bYWxiynMLrk0gfAAbX3jkgQmpUY0NaE676FOeSTqd8c=" }));
        }
    }

    /**
     * Built on the first decrypt call and reused by every later one.
     */
    private static Object aesKey = null;

    /**
     * Five slots, one for each message index 0 to 4 used above.
     */
    private static Object[] cache = null;
    /**
     * Null until the first decrypt call fills it, so that first call receives a null args[0].
     */
    private static Object[] stringData = null;

    public static Object decrypt(Object[] args) {
        try {
            int stringIndex = (int) args[1];
            String data = (String) args[2];
            Object[] input = (Object[]) args[0];
            if (cache == null) {
                cache = new Object[5];
            }
            // A cache hit returns before args[2] is read, so the index alone identifies a message.
            if (cache[stringIndex] != null) {
                return cache[stringIndex];
            }
            // Only a call made while stringData is still null gets here; it builds the holder and
            // stores it in stringData for later calls.
            if (input == null) {
                input = new Object[1];
                stringData = input;
                // First part of the key password
                byte[] part = "KEY_PART_ONE_16B".getBytes(StandardCharsets.UTF_8);
                input[0] = part;
            }
            byte[] firstPart = (byte[]) input[0];
            if (aesKey == null) {
                // Second part of the key password
                byte[] secondPart = "KEY_PART_TWO_PLACEHOLDER_32BYTES".getBytes(StandardCharsets.UTF_8);
                // XOR plus the AND carry shifted left equals the sum of the two lengths; for
                // example, 3 and 5 give 6 + (1 << 1) = 8.
                byte[] full = new byte[(firstPart.length ^ secondPart.length) + ((firstPart.length & secondPart.length) << 1)];
                System.arraycopy(firstPart, 0, full, 0, firstPart.length);
                System.arraycopy(secondPart, 0, full, firstPart.length, secondPart.length);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                byte[] saltBytes = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                // A 256-bit PBKDF2 output gives a 32-byte key, so the cipher runs as AES-256.
                byte[] key = factory.generateSecret(new PBEKeySpec(new String(full, StandardCharsets.UTF_8)
                        .toCharArray(), saltBytes, 2, 256)).getEncoded();
                aesKey = new SecretKeySpec(key, "AES");
            }

            // The first 16 bytes are the IV, the rest is the ciphertext
            byte[] decoded = Base64.getDecoder().decode(data);
            byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
            byte[] ciphered = Arrays.copyOfRange(decoded, 16, decoded.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
            // doFinal removes PKCS5 padding; a wrong key or altered data usually shows up as
            // BadPaddingException.
            byte[] result = cipher.doFinal(ciphered);

            cache[stringIndex] = new String(result, StandardCharsets.UTF_8);
            return cache[stringIndex];
        } catch (Throwable throwable) {
            // Checked crypto exceptions leave as unchecked ones, so callers need no throws clause;
            // the throw keyword only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is rethrown unchanged and no value is ever
        // returned.
        throw (T) thrown;
    }

}
