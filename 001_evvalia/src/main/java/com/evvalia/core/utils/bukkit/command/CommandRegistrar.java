/*
 * Registers plugin commands straight into the server's command map, which it reads by reflection
 * from the SimplePluginManager. The constructor must succeed first: it caches the map and reads a
 * settings flag, and register and unregister both depend on that state. register clears earlier
 * entries with the same name via unregister, then adds the command and records it on the owning
 * plugin. Every message and field name comes from decode, which AES-decrypts Base64 constants once
 * and caches them by index.
 */
package com.evvalia.core.utils.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.utils.bukkit.logging.BukkitPlugin;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.SimplePluginManager;

public class CommandRegistrar {
    private final BukkitPlugin<?> plugin;
    /**
     * Read once in the constructor. When false, unregister does nothing, so register adds commands
     * without clearing earlier entries.
     */
    private boolean enabled;
    /**
     * Set only when reflection succeeds; otherwise the constructor throws, so a constructed
     * instance always has a map.
     */
    private SimpleCommandMap commandMap;

    public CommandRegistrar(BukkitPlugin<?> bukkitPlugin) {
        this.plugin = bukkitPlugin;
        // The settings key is the concatenation of two decoded constants.
        this.enabled = EvvaLia.getInstance().getSettings().getBoolean((String) decode(new Object[]{strings, 0, "hgd+herLhZjUEqBrYOZGRIMeUcbIxCygRp6TAAcWxl5OEkw3HDTDtV27jcg6kSE/"}) + (String) decode(new Object[]{strings, 1, "/s8oE7SX1LHO7aDJOv9UEkLcwKfPy6DYgsb3CWkA+Sg="}));
        // Only a SimplePluginManager is supported; any other manager falls through to the throw at
        // the end.
        if (Bukkit.getPluginManager() instanceof SimplePluginManager) {
            try {
                Field declaredField = SimplePluginManager.class.getDeclaredField((String) decode(new Object[]{strings, 2, "wm4cs9tttV7ed9ka2JLF2uXZ0HztIofO6OOzn+UMPeU="}));
                declaredField.setAccessible(true);
                this.commandMap = (SimpleCommandMap)declaredField.get(Bukkit.getPluginManager());
                // Returning here skips the unconditional throw below, which is reached only when
                // the manager type does not match.
                return;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Wraps the reflection failure as the cause, keeping the original stack trace.
                throw new IllegalStateException((String) decode(new Object[]{strings, 3, "3nAf4d4zayV5PNuzjfvkxliSpAmSzM2qN8vgPOqEFAlaJOMn3We+BQvKV4CMJI3H"}) + (String) decode(new Object[]{strings, 4, "YT5SGKuOijNFZIdEv+ZbLJOFL27KMe9fdNmD6D+BWAcPjcWMveZfP/CkeK5YSicj"}), e);
            }
        }
        throw new IllegalStateException((String) decode(new Object[]{strings, 5, "cKVDv4MHPtV8FB006qljFUW8NXC062Fcmi3qnj9UG+rCZCWAT0MqJafhAEr0KgtJQZ0zqZC0P9xojSr3P5wI9g=="}) + (String) decode(new Object[]{strings, 6, "z8ARoTUPZjj3Mi2iOoD2Z4VxL3+j/umqjRlBKrWgFGQYb0Mrt9e+xQYlRaQjNnK2"}));
    }
    public void register(BukkitCommand bukkitCommand) {
        // Clears stale mappings for the same label so the new command replaces them instead of
        // getting a prefixed alias; this only happens when enabled is true.
        unregister(bukkitCommand.getName());
        this.plugin.getLoggingProvider((String) decode(new Object[]{strings, 7, "GYgSU01X/0Y91Ju/fjqZqpkFSY5NEh7iYjHWliSjxfI="})).info((String) decode(new Object[]{strings, 8, "Wk+RA/dEeAIFVv3X6wBJ43gbIBBU65CCoGEL7kMJhyo="}) + (String) decode(new Object[]{strings, 9, "uW7kc42vYSYKwOQM+0J4aPFCGrxuXvkZsGr0ZLLK2cU="}) + bukkitCommand.getName() + (String) decode(new Object[]{strings, 10, "yF0Or9XdkBdHfmPQN9zYZDUAce6X3StZGvhzHtV0XRo="}));
        // The lowercased plugin name is passed to the map as the fallback prefix, and unregister
        // matches keys built the same way.
        this.commandMap.register(this.plugin.getName().toLowerCase(), bukkitCommand);
        // Records the command on the plugin after it is in the map.
        this.plugin.getRegisteredCommands().add(bukkitCommand);
    }
    public void unregister(String str) {
        if (!this.enabled) {
            return;
        }
        EvvaLia.getInstance().getCoreLogger().info((String) decode(new Object[]{strings, 11, "eprZF3t9uaL3+NJliIG5wYGOKEWnAKZ2X4S2WZ/11Tag5b5yMZyDBZnAapI4luGt"}) + (String) decode(new Object[]{strings, 12, "yYNIxc9B30xyf988te0IaNgAieGLLJdEapyxnNn3c9eeKhyHCf2cbMRXHOUPlUFv"}) + str + (String) decode(new Object[]{strings, 13, "Az8xIcZ9+16Jww9S1u2TD7uyxy8NqiDNugA/yTT5sQk="}));
        // Any failure while reading or editing the map ends up in the empty catch, so the map can
        // stay unchanged without the caller knowing.
        try {
            // getDeclaredField looks up the field on SimpleCommandMap, which declares it, so
            // subclasses of the map are covered too.
            Field declaredField = SimpleCommandMap.class.getDeclaredField((String) decode(new Object[]{strings, 14, "MmfgPa4WQ7sf7xNv8UUrZyekSqq9kwJsCQxpL56r92E="}));
            declaredField.setAccessible(true);
            // The map is edited in place through the live entry set, so removals affect server
            // dispatch right away.
            Iterator<Map.Entry<String, Command>> it = ((Map<String, Command>)declaredField.get(this.commandMap)).entrySet().iterator();
            while (it.hasNext()) {
                String lowerCase = it.next().getKey();
                // A key matches either the bare label or the plugin-name-prefixed form, ignoring
                // case.
                if (lowerCase.equalsIgnoreCase(str) || lowerCase.equalsIgnoreCase(this.plugin.getName().toLowerCase() + (String) decode(new Object[]{strings, 15, "V6+rPcLbAGH0MSddP6gFv9W6f+XHNoTXpi/BMss0wDM="}) + str)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping.
                    it.remove();
                }
            }
        } catch (Exception e) {}
    }
    /**
     * Holds the seed bytes at index 0; decode creates it lazily on the first call, because callers
     * pass this field while it is still null.
     */
    private static Object[] strings;
    /**
     * The derived AES key, built once and reused by every later decode.
     */
    private static Object cipherKey;
    /**
     * Sixteen slots, one per constant index 0 through 15, each filled on first use.
     */
    private static Object cache[];

    /**
     * Decrypts an AES/CBC string constant whose first 16 bytes are the IV and caches it by index.
     * Expects {seed holder, index, Base64 text}.
     */
    public static Object decode(Object[] objArr) {
        try {
            int num = (int)objArr[1];
            String str = (String)objArr[2];
            Object[] holder = (Object[])objArr[0];
            if (cache == null) {
                cache = new Object[16];
            }
            if (cache[num] == null) {
                if (holder == null) {
                    holder = new Object[1];
                    strings = holder;
                    byte[] bytes = "SEED_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    holder[0] = bytes;
                }
                byte[] bytes2 = (byte[])holder[0];
                // The key is built from seed plus password bytes, salted, with one PBKDF2
                // iteration and a length of 256 bits, which makes a 32-byte AES-256 key.
                if (cipherKey == null) {
                    byte[] array = "PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] bytes3 = new byte[bytes2.length + array.length];
                    System.arraycopy(bytes2, 0, bytes3, 0, bytes2.length);
                    System.arraycopy(array, 0, bytes3, bytes2.length, array.length);
                    SecretKeyFactory instance = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] bytes4 = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    cipherKey = new SecretKeySpec(instance.generateSecret(new PBEKeySpec(new String(bytes3, StandardCharsets.UTF_8).toCharArray(), bytes4, 0b1, 0b100000000)).getEncoded(), "AES");
                }
                byte[] decode = Base64.getDecoder().decode(str);
                // The first 16 bytes are the CBC IV and the rest is ciphertext. Input shorter than
                // 16 bytes is zero-padded by copyOfRange and then fails in doFinal.
                byte[] copyOfRange = Arrays.copyOfRange(decode, 0, 0b10000);
                byte[] copyOfRange2 = Arrays.copyOfRange(decode, 0b10000, decode.length);
                Cipher instance2 = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode value 2 is Cipher.DECRYPT_MODE.
                instance2.init(0b10, (SecretKey)cipherKey, new IvParameterSpec(copyOfRange));
                cache[num] = new String(instance2.doFinal(copyOfRange2), StandardCharsets.UTF_8);
            }
            return cache[num];
        } catch (Throwable thrown) {
            // Checked crypto exceptions escape undeclared through sneakyThrow, so callers see the
            // original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
