/*
 * Reloads either one plugin loader chosen by name or every enabled loader, then tells the sender
 * what was reloaded. All command text, including the usage, the permission and the keyword that
 * selects every plugin, comes from decode. Decode decrypts a Base64 string on its first request
 * and keeps the result in a static cache slot picked by the caller's index. The first decode call
 * derives the shared key and also fills the strings holder. Every later call passes that holder
 * back in and reuses the stored key.
 */
package com.evvalia.core.platform.universal.commands.chat;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ReloadCommand extends UniversalSubCommand {

    public ReloadCommand() {
        // The second super argument joins the texts of slots 1 and 2, and the permission below
        // joins slots 4 and 5 in the same way.
        super((String) decode(new Object[]{strings, 0, "zOvcrxkC1ni1E1M3GW7kFvXi6yejNu8c+ATeEaSQSck="}), (String) decode(new Object[]{strings, Integer.valueOf(1), "ZHJWoQcj94+gTyxH53h68dF1fP9iqoz4mCXGHsiUM9I="}) + (String) decode(new Object[]{strings, Integer.valueOf(2), "TBRBobzkGbETMz2iW/pPXVQAljt0WRcAdKBuesQ9EbM="}));
        this.console = true;
        this.setUsage((String) decode(new Object[]{strings, 3, "dHncgqCs181wnVQzBYPDLcIVbuJIFTjX7S4qllPZomw="}));
        this.setPermission((String) decode(new Object[]{strings, Integer.valueOf(4), "key9Q6//0gy76PiQwNoWCwY+q252HlmBpyrBL8acgmA="}) + (String) decode(new Object[]{strings, Integer.valueOf(5), "syLHAGnykTx3D8lZ5aiGVgod+UEjfpFpAGxtT4QeaVg="}));
    }

    public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
        List<PluginLoader> plugins = new ArrayList<PluginLoader>();
        // There are three ways to pick loaders: the keyword from slot 6 (any case) selects all
        // enabled loaders, any other first argument selects a loader by name, and no argument
        // behaves like the keyword.
        if (args.length >= 1) {
            if (args[0].equalsIgnoreCase((String) decode(new Object[]{strings, 6, "SeyO8lnFFtF4WOM5kGSI6o6WDaURwLNgvhQV5cyvCvM="}))) {
                plugins.addAll(PluginLoader.getPlugins().values().stream().filter(loader -> loader.isEnabled()).collect(Collectors.toList()));
            } else {
                // Matching by name skips the isEnabled filter, so a disabled loader can still be
                // reloaded by name. If two names match, the first one in the map's iteration order
                // wins.
                PluginLoader plugin = PluginLoader.getPlugins().values().stream().filter(loader -> loader.getName().equalsIgnoreCase(args[0])).findFirst().orElse(null);
                if (plugin != null) {
                    plugins.add(plugin);
                }
            }
        } else {
            plugins.addAll(PluginLoader.getPlugins().values().stream().filter(loader -> loader.isEnabled()).collect(Collectors.toList()));
        }
        // The list is empty when no name matches or when no loader is enabled. With no arguments,
        // the message inserts an empty string where the name would go.
        if (plugins.isEmpty()) {
            sender.sendMessage((String) decode(new Object[]{strings, Integer.valueOf(7), "BwyEDizcVp/1x1oR8Un/7Iw077p/cRD/b9jTFK9BnFE="}) + (args.length >= 1 ? args[0] : "") + (String) decode(new Object[]{strings, Integer.valueOf(8), "WPhE8ra4Yol2c9tPrItoAL2lv/7URBTkna+IjQ0UJq4="}) + (String) decode(new Object[]{strings, Integer.valueOf(9), "mHPv9QKD8cQFy6EqjBU389lEA3+D3tpcwsdjcIH9PbA="}));
            return false;
        }
        // A single loader is reported by its name. With several, the count comes first, so three
        // loaders give "3" followed by the text of slot 10.
        String name = plugins.size() == 1 ? plugins.get(0).getName() : plugins.size() + (String) decode(new Object[]{strings, Integer.valueOf(10), "h1+ywECtWH8dFJqWW18473NvtkRcp6eBDy0RJyenZkY="});
        for (PluginLoader loader : plugins) {
            // Loaders reload in list order. If one onReload call throws, the rest are skipped and
            // no success message is sent.
            loader.onReload();
        }
        sender.sendMessage((String) decode(new Object[]{strings, Integer.valueOf(11), "1f48Ul7X5+h0aTxciURf6BDXy7NJJMqxkxJygKAxl8zHfDY0QJ8Dju2ZOu/y6LOs"}) + (String) decode(new Object[]{strings, Integer.valueOf(12), "X6v7dv5err8mlBXmnjbR/y005mDn3bwdVguWa1IX4h4="}) + name + (String) decode(new Object[]{strings, Integer.valueOf(13), "/wSWbjzYZKKYJtXeCNifvAMl9KVHmyreY5H18sGhoIw="}) + (String) decode(new Object[]{strings, Integer.valueOf(14), "tU6CJZbfpRev7DXhU06niIP8JM3I+/zqfJ++HHgWebE="}));
        return false;
    }

    /**
     * Decrypts an AES/CBC string (IV in the first 16 bytes) and caches it by index.
     * Arguments: the shared key holder array, the cache index and the Base64 text.
     */
    public static Object decode(Object[] arguments) {
        try {
            // The index must be between 0 and 14 because the cache has 15 slots. A larger index
            // throws, and that exception is rethrown unchanged.
            int index = (Integer) arguments[1];
            String encrypted = (String) arguments[2];
            Object holder = arguments[0];
            Object[] decoded = cache;
            if (decoded == null) {
                decoded = new Object[15];
                cache = decoded;
            }
            Object value = decoded[index];
            // A decrypted String is never null, so each slot is decrypted at most once.
            if (value == null) {
                Object[] keyHolder = (Object[]) holder;
                // Callers pass the static strings field, which is null on the first call. The new
                // holder is stored back so that later calls carry the first password part.
                if (keyHolder == null) {
                    keyHolder = new Object[1];
                    strings = keyHolder;
                    // First part of the key password
                    keyHolder[0] = "PASSWORD_PART_1_".getBytes(StandardCharsets.UTF_8);
                }
                byte[] firstPart = (byte[]) keyHolder[0];
                // The password is the two byte parts joined and read as UTF-8 characters. The key
                // is derived with 29 iterations at 256 bits, only once, then reused.
                if (key == null) {
                    // Second part of the key password
                    byte[] secondPart = "PASSWORD_PART_2_PLACEHOLDER_KEY_".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[firstPart.length + secondPart.length];
                    System.arraycopy(firstPart, 0, password, 0, firstPart.length);
                    System.arraycopy(secondPart, 0, password, firstPart.length, secondPart.length);
                    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 80, 66, 75, 68, 70, 50, 87, 105, 116, 104, 72, 109, 97, 99, 83, 72, 65, 49 }));
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    PBEKeySpec pBEKeySpec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 29, 256);
                    byte[] encode = secretKeyFactory.generateSecret(pBEKeySpec).getEncoded();
                    key = (Object) new SecretKeySpec(encode, new String(new byte[] { 65, 69, 83 }));
                }
                byte[] data = Base64.getDecoder().decode(encrypted);
                // For example, a 44-character input decodes to 32 bytes: a 16-byte IV and one
                // 16-byte block. The 64-character text of slot 11 gives a 16-byte IV and 32 bytes
                // of ciphertext.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance(new String(new byte[]{65, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}));
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, (SecretKey) key, new IvParameterSpec(iv));
                byte[] plainText = cipher.doFinal(cipherText);
                value = new String(plainText, StandardCharsets.UTF_8);
                cache[index] = value;
            }
            return value;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Type erasure turns the cast into a no-op, so checked exceptions pass through unwrapped. The
     * RuntimeException return type lets callers write throw rethrow(...) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {

        throw (T) throwable;
    }

    private static Object key = null;
    private static Object[] cache = null;
    private static Object[] strings = null;
}
