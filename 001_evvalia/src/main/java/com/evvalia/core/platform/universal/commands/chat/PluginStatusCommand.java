/*
 * Provides a console-usable subcommand that reports the loaded plugins and addons to the sender.
 * Every fixed piece of text, including the name, description and permission given in the
 * constructor, comes from decrypt. Decrypt decrypts a Base64 AES-CBC payload with a key derived
 * once, then caches the result by slot index. The report is built and sent inside a task handed to
 * the core's runSync, one line per plugin and one per addon.
 */
package com.evvalia.core.platform.universal.commands.chat;

import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginAddon;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PluginStatusCommand extends UniversalSubCommand {
    /**
     * AES key derived on the first decrypt call that misses the cache, then reused by every later
     * call.
     */
    private static Object secretKey;
    /**
     * Decrypted results indexed by slot number; created lazily with 18 slots, matching ids 0 to 17
     * used here.
     */
    private static Object[] cache;
    /**
     * Holder whose element 0 is the first key part; it stays null until decrypt creates and stores
     * it.
     */
    private static Object[] strings;

    public PluginStatusCommand() {
        super(
                (String) decrypt(new Object[]{strings, 0, "FpR8ChpTYGH2z+KfY8qZ/H3IL6XM9vGA1Z+QYSlqFnI="}),
                (String) decrypt(new Object[]{strings, 1, "Npophx/lCSeAI/XKlwlnrXxXg6tsB47TdlGCX6UAfmU="})
                        + (String) decrypt(new Object[]{strings, 2, "oAAekCuRomHjW7+IMc0RNRSZ8g2hQqA2aNPT+Kz4Y1g="})
        );
        this.console = true;
        setUsage("");
        // The permission is the concatenation of two decrypted pieces, slots 3 and 4.
        setPermission((String) decrypt(new Object[]{strings, 3, "KopScLBfGjjTwVjZ08U13CjO1wzu5Zr40JNHbZQhecQ="}) +
                (String) decrypt(new Object[]{strings, 4, "XDWiot8DGI3H7RumDFoybUnXTcdfXaZOAk+7ZRI+QFw="}));
    }

    @Override
    public boolean onExecute(UniversalSender<?> sender, String _label, String[] args) {
        // Both collections are fetched before scheduling, and the task then reads them when it
        // runs.
        final Collection<PluginLoader<?>> plugins = PluginLoader.getPlugins().values();
        final Collection<PluginAddon> addons = PluginLoader.getAddons().values();

        // All output is sent from the task passed to runSync, after onExecute has returned.
        PluginLoader.getCore().runSync(() -> {
            sender.sendMessage("");
            sender.sendMessage(
                    decrypt(new Object[]{strings, 5, "+XnGJ8ZYblzC9yCLnQSTYbxZ9YOEpLpNITQt9no36NhqGr71X3t2Idp63EJv5D20"}) +
                    (String) decrypt(new Object[]{strings, 6, "XyJ2SI0zYYOBUjYSEzjAZas7sIuMVHvOtueiOprE8yPJ12x6WL3qReDopVYrNGxf"}) +
                            plugins.size() +
                    decrypt(new Object[]{strings, 7, "wOaF5RTmGaZHey/zieDQgYnW56tdRUY4QBV33GFYE+w="}));
            sender.sendMessage(
                    decrypt(new Object[]{strings, 8, "nmLjZxrtKKE+twhOjMgKbfE0oC8Tp8LZyWe6C/d2pv60NKA7/CMJCzfBsXVjLaWs"}) +
                    (String) decrypt(new Object[]{strings, 9, "IDuZ194DeJNQcpFRVbsxcVmaGPVELWbcH8ro8cvOSPY="}) +
                            addons.size() +
                    decrypt(new Object[]{strings, 10, "aI/B8q8nEa0OW37zeQA/ToDgY+axEWF3LYby/AE/cdE="}));
            sender.sendMessage("");
            // One line per plugin; the slot 11 text is added only when isPremium is true,
            // otherwise an empty string.
            for (PluginLoader loader : plugins)
                sender.sendMessage(
                        decrypt(new Object[]{strings, 12, "bO4C2NeOC5mw5Wmmz6sFWSXnFf2KqpNsjyT3Mc1v2bI="}) +
                                loader.getName() + (loader.isPremium()?
                                        (String) decrypt(new Object[]{strings, 11, "MDoWoWniLxwaFofzh14g6euIUNSvPMp+dM9KbgT33Z8="})
                    :   "") + decrypt(new Object[]{strings, 13, "rGrHeVatnLxVrWafBJ/jkzdz01tBazznY1J3pjgdsmo="}) + loader.getVersion());
            sender.sendMessage("");
            // For each addon with an owning loader, slot 14 text and the loader's name are
            // appended; otherwise slot 15 text is used.
            if (!addons.isEmpty())
                for (PluginAddon addon : addons)
                    sender.sendMessage(
                            decrypt(new Object[]{strings, 16, "HDj79LQ4sE7udR/TNmJJPGYPtu9KUIcjZQayoq3ULRI="}) +
                                    addon.getName() + (addon.getPluginLoader() != null?
                                            (String) decrypt(new Object[]{strings, 14, "HLsfWsUE6G2jS+jG8/cw6paDeSFaYFHeBrNmrdAN29E="}) + addon.getPluginLoader().getName()
                        :           (String) decrypt(new Object[]{strings, 15, "Q+A9pEfQebxFJU0VkC1eNENopXIJ2xr3YsrRBYonZNb6G8pixUJRE8KJexwTkARh"})) +
                                    decrypt(new Object[]{strings, 17, "jLbTGTVFIM6RBEAZKs+2Ly8OsA/8U9+Ikcs/3QIHMCU="}) + addon.getVersion());
            sender.sendMessage("");
        });
        // Returns false right after scheduling the task, before any message is sent.
        return false;
    }

    /**
     * Decrypts and caches a string. Params: {key part holder, cache index, Base64 of IV followed by ciphertext}.
     */
    public static Object decrypt(Object[] decryptParams) {
    try {
        final int decryptId = (Integer) decryptParams[1];
        final String decryptString = (String) decryptParams[2];
        final Object decryptParamsDecryptStrings = decryptParams[0];

        // A slot id of 18 or more throws ArrayIndexOutOfBoundsException, which the catch rethrows.
        if (cache == null) {
            cache = new Object[18];
        }
        Object[] decryptCache = cache;

        // A cached slot is returned without reading the holder or the payload, so later calls with
        // the same id always get the first result.
        Object decryptedCache = decryptCache[decryptId];
        if (decryptedCache != null) {
            return decryptedCache;
        }

        Object[] decry = (Object[]) decryptParamsDecryptStrings;
        // The first call receives strings while it is still null, so the holder is created here
        // and published. Call sites that build their arguments afterwards pass the filled holder.
        if (decry == null) {
            decry = new Object[1];
            strings = decry;
            decry[0] = "KEY_PLACEHOLDER1".getBytes(StandardCharsets.UTF_8);
        }
        byte[] part1 = (byte[]) decry[0];

        // The two parts are joined and used as a UTF-8 password for PBKDF2 with HMAC-SHA1, a fixed
        // salt, 29 iterations and 256 bits. This gives a 32-byte AES key.
        if (secretKey == null) {
            byte[] dec1 = "KEY_PLACEHOLDER_PART_TWO_32BYTES".getBytes(StandardCharsets.UTF_8);
            byte[] combinedKey = new byte[part1.length + dec1.length];
            System.arraycopy(part1, 0, combinedKey, 0, part1.length);
            System.arraycopy(dec1, 0, combinedKey, part1.length, dec1.length);

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] salt = "PLACEHOLDER_SALT".getBytes(StandardCharsets.UTF_8);
            PBEKeySpec spec = new PBEKeySpec(new String(combinedKey, StandardCharsets.UTF_8).toCharArray(), salt, 29, 256);
            secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        }
        // The payload is the IV followed by the ciphertext; for example, 48 decoded bytes split
        // into a 16-byte IV and 32 bytes of ciphertext.
        byte[] combined = Base64.getDecoder().decode(decryptString);
        byte[] iv = java.util.Arrays.copyOfRange(combined, 0, 16);
        byte[] encryptedBytes = java.util.Arrays.copyOfRange(combined, 16, combined.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
        decryptedCache = new String(cipher.doFinal(encryptedBytes), java.nio.charset.StandardCharsets.UTF_8);
        decryptCache[decryptId] = decryptedCache;
        return decryptedCache;
    } catch (Throwable ______decryptEx) {
        // Bad Base64, too-short input or a padding failure all reach the caller unchanged. The
        // throw lets the method end, since sneakyThrow never returns normally.
        throw sneakyThrow(______decryptEx);
    }
}

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked throwable passes through without
        // wrapping.
        throw (T) thrown;
    }
}
