/*
 * Runs a chat subcommand that reports, and for some plugins triggers, updates for the plugin
 * loaders it selects. Every piece of message text comes from lookupString, which decrypts a Base64
 * string on first use and keeps it in a static cache keyed by table index. onExecute picks loaders
 * from its first argument, sends a count on the action bar, then classifies each loader on an
 * async task into updated, up-to-date or already-downloaded lists and sends one message per
 * non-empty group. The static key, cache and stringTable fields are filled lazily by the first
 * lookupString call, so no order of setup calls is needed.
 */
package com.evvalia.core.platform.universal.commands.chat;

import com.evvalia.plugins.IPluginUpdater;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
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

public class InfoSubCommand extends UniversalSubCommand {
    /**
     * AES key derived once by lookupString and reused for every later decryption.
     */
    private static Object aesKey;
    /**
     * Decrypted strings indexed 0 to 36, allocated on first lookup with exactly 37 slots, so any
     * index of 37 or more throws.
     */
    private static Object[] cache;
    /**
     * Holds the first half of the key material; it stays null until the first lookupString call
     * creates it.
     */
    private static Object[] stringTable;

    public InfoSubCommand() {
        // The name comes from index 0 and the second argument joins indices 1 and 2; the first
        // call here also initialises the key and cache.
        super((String) lookupString(new Object[]{stringTable, 0, "jexOwfvmTy8/KWdPxiOBcrvvSFSAIYY+J6JEm5PcY5g="}), (String) lookupString(new Object[]{stringTable, Integer.valueOf(1), "7Dy8UPWUyMqzPdnR9HO1T0D9ORNqn/NUkbi3iTDDt0o="}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(2), "pItpZSMuKkpr0ju+Qxk1PNOhhgdqS2KWXxK9SIrWINI="}));
        // Sets the inherited console flag to true.
        this.console = true;
        setPermission((String) lookupString(new Object[]{stringTable, Integer.valueOf(3), "7UPO/hgvi6aEtD3c6ZDWi74uS/5BgzTyPBkzyDI+NWhXmZCOwLdrcw7G+CQatNy9"}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(4), "hj2EyshIwKKx/otQbdrz2+Eosrky1KEk6aSzU0hFnH0="}));
        setUsage((String) lookupString(new Object[]{stringTable, 5, "Gbx62rgol1w8wmfnJKR/DjDFQCjUVNsXlIA9yrF0N18="}));
    }

    /**
     * Returns false on every path, including after starting the async update check.
     */
    public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
        long seed = -3330489084690391341L;
        long packKey = 8905054551483874267L;
        List<PluginLoader> plugins = new ArrayList<>();
        if (args.length >= 1) {
            // If the argument matches string 6 (case-insensitive), every enabled legacy loader is
            // taken; otherwise only the first loader whose name matches the argument, ignoring
            // case.
            if (args[0].equalsIgnoreCase((String) lookupString(new Object[]{stringTable, 6, "QifEdDA6c2Pteg+wXZQmcuL7fx2+SlHSWVpCgmAUJTE="}))) {
                plugins.addAll(PluginLoader.getPlugins().values().stream().filter(loader1 -> {
                    return loader1.isEnabled() && loader1.isLegacy();
                }).collect(Collectors.toList()));
            } else {
                PluginLoader pl = PluginLoader.getPlugins().values().stream().filter(loader1 -> {
                    return loader1.getName().equalsIgnoreCase(args[0]);
                }).findFirst().orElse(null);
                if (pl != null) {
                    plugins.add(pl);
                }
            }
            // Reached when no loader matched, or when the keyword matched but no loader is both
            // enabled and legacy; the sender sees the argument echoed between strings 7 and 8+9.
            if (plugins.isEmpty()) {
                sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(7), "TAX+QPRaiUC4DdC5bUPMmVAWSbgQuu775LSvWTAdDC8="}) + args[0] + (String) lookupString(new Object[]{stringTable, Integer.valueOf(8), "712o5qsNVSypXXqhId5Sm5Y00CChb0qpGxLzsi1Wc7o="}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(9), "d3+PjhUwBfIKMyFv2GdI94Eog/uwUGik2OHhiN3pfkg="}));
                return false;
            }
            // These raw lists are filled and then read inside the same async task, so their order
            // follows the iteration order of the plugins list.
            ArrayList updated = new ArrayList();
            ArrayList upToDate = new ArrayList();
            ArrayList alreadyDownloaded = new ArrayList();
            // the plugin count is packed into the upper 32 bits
            long checkLong = packKey ^ ((((long) plugins.size()) << 32) ^ packKey) & -1L << 32;
            // String 13 is appended only when the count is not 1, so 3 plugins get it and 1 plugin
            // does not.
            sender.sendActionBar((String) lookupString(new Object[]{stringTable, Integer.valueOf(10), "HNXVhyyqX3AhjLnZW28sZW0TIRpCiaLdoCTLe1jKKvk="}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(11), "1UIexIzbh25nZj0/5lbjY//+V0I+jG3OtqFbqAGpDv9LjSajk3eWTZnOgNd84Ro/"}) + ((int) (checkLong >>> 32)) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(12), "8i2D+ShTHpR1/sLoegBMm5jWnHxjCD8t/KJtNPMA7Vk="}) + ((((int) (checkLong >>> 32)) != 1 ? (String) lookupString(new Object[]{stringTable, Integer.valueOf(13), "XCWKOhG5Ci1JwIIbhRgtXzrWWqyS0L1TOaUosG5Hy1s="}) : "") + (String) lookupString(new Object[]{stringTable, Integer.valueOf(14), "SPSHCuyFnP3+yTQdSZ23if3bnxM3yeagvlSFyrJDdLQ="})));
            // The update checks run off the calling thread, and the summary messages are sent from
            // that task once every loader has been processed.
            getPluginLoader().runAsync(() -> {
                plugins.forEach(loader -> {
                    // A legacy loader with a null updater adds nothing to any list and appears in
                    // no message.
                    if (loader.isLegacy()) {
                        IPluginUpdater updater = loader.getUpdater();
                        String version = loader.getVersion();
                        // update() is called only for legacy loaders; a true result counts as
                        // updated and reports getNewVersion() after the update.
                        if (updater != null && updater.update()) {
                            updated.add(loader.getName() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(27), "EIjZPu0VAY27dEf3flY3XncRweVRDHB5McgcjD83ldw="}) + loader.getNewVersion() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(28), "tAqrSDId8jnoPeRTDNritlysyGkI0F1Ujjs6CCG57ew="}));
                        } else if (updater != null) {
                            String newVersion = loader.getNewVersion();
                            String oldVersion = updater.getLastUpdate();
                            // A legacy loader whose update() returned false is up to date when its
                            // current version equals the new one, otherwise already downloaded
                            // when the updater's last update equals the new version; if neither
                            // holds, it is left out.
                            if (newVersion != null && version != null && version.equalsIgnoreCase(newVersion)) {
                                upToDate.add(loader.getName() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(29), "JxQXAEc3lyT/prCNsg3sKkNeJMT+J4kZTwta5So/gHA="}) + newVersion + (String) lookupString(new Object[]{stringTable, Integer.valueOf(30), "GTXOSVNy5dmDZOYaRJRtIgUQRTqFY3TiJBVcLUnBeLU="}));
                            } else if (newVersion != null && oldVersion != null && oldVersion.equalsIgnoreCase(newVersion)) {
                                alreadyDownloaded.add(loader.getName() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(31), "A7VEyGPxV0JAjdcZOANsOhULR08fcSkWGmjqJ+bC8og="}) + newVersion + (String) lookupString(new Object[]{stringTable, Integer.valueOf(32), "+azLIlWWMbO3wYyaLsVyLHPjOI818B6k00BAaGWZ58c="}));
                            }
                        }
                    } else if (loader.getVersion().equalsIgnoreCase(loader.getNewVersion())) {
                        upToDate.add(loader.getName() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(33), "2X2ts+lKTnBO00+/fpv1GBGUjWRrwcImQBbdCsOrwcA="}) + loader.getNewVersion() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(34), "c/UuJU4VHIMIEhH0wug22yC5mvKUAAKxpR37Ch0chmI="}));
                    } else {
                        updated.add(loader.getName() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(35), "/eQetcRtkyhbPdYoVAjcFnpL/8hB9Je3jES/40Ifieo="}) + loader.getNewVersion() + (String) lookupString(new Object[]{stringTable, Integer.valueOf(36), "A86P2s4OZ2slcWtDEbA66KDiffEKIbHXJGZGiej0ctM="}));
                    }
                });
                if (!upToDate.isEmpty()) {
                    sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(17), "pHihB0RGdbXLr4hENlf6MvK/x8KXJoGya4HYb8A+IQuDUtm3/sxTNHXBIj1oLSoD"}) +
                            (String) lookupString(new Object[]{stringTable, Integer.valueOf(18), "RXiZCHRnFPZTUsiUaOGVFJb9gpbbiBQcgkM+wvpFzvw="}) + StringUtils.getStringOfList(upToDate));
                }
                if (!alreadyDownloaded.isEmpty()) {
                    sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(19), "qPqCYTNoSPTbAfS8eLUd6C3tsqCPaJKfSZ9m3kyaFcB3pTeBaZbXH4ItwZD8fZ45"}) +
                            (String) lookupString(new Object[]{stringTable, Integer.valueOf(20), "jHrvS40GMh19nin2ULOgPYdxiDEi57Wuz/pp/6nifBPTtArF+MdqMOKrx62PjqPe"}) +
                            StringUtils.getStringOfList(alreadyDownloaded));
                }
                // The "nothing updated" text (21+22) is sent only when both updated and
                // alreadyDownloaded are empty; for example, one plugin found only as already
                // downloaded produces just the message at 19+20.
                if (updated.isEmpty()) {
                    if (alreadyDownloaded.isEmpty()) {
                        sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(21), "tssF+it/NIfVVd2C3zSfkzfifAsaw30S8FUlABQQu3GPhIXy71yqyYUzW4ji72wq"}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(22), "MXl9HwQCDTLLklTQhd0sEp4T6LGxO5jg9xEIUuUqGZ1EbgEvhfRcFwRZoUwh+DWy"}));
                    }
                } else {
                    sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(23), "xsffV4BraYugCwEl8IyetCIeBEeb9qbQGWI8xoxSEdUL1BTIXkHuugCsaAxl03De"}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(24), "mJ5hYwhg5tzdgwNt5F45i7IdDLQqsJcmgRmQKHLWcpQ="}) + StringUtils.getStringOfList(updated));
                }
                // The closing message (25+26) follows whenever anything was updated or found up to
                // date, but not when the only results are already-downloaded ones.
                if (!updated.isEmpty() || !upToDate.isEmpty()) {
                    sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(25), "nl+mEULAczZj+DTUBz6ZpbcXfeRXAgnBkt6HxaviovL2SDEsYUEXotm2xfzIxuAM"}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(26), "Fori6bWUONfLr9upBxKhkYNXYb5/KuHWNl/98Afc+ETESK20wxPxnMjpMwFsyiUN"}));
                }
            });
            return false;
        }
        // Sent only when no argument was given.
        sender.sendMessage((String) lookupString(new Object[]{stringTable, Integer.valueOf(15), "wnkGgvXdhciS+o5iwLjGo1MLnbMv0ew4p8EPEgKJYg3rqZOsn/INE8krvVVvhzd9V5er7MVqqaIER4cJb89OPSg6Ls+6XB6z5CSjeXKQfKA="}) + (String) lookupString(new Object[]{stringTable, Integer.valueOf(16), "pP4Svmt5khNpldX8B1gPbhphws4MTSOTXIvDUcdqGHs="}));
        return false;
    }

    // Decrypts the string at the given index and caches it.
    public static Object lookupString(Object[] args) {
        // Any failure, such as a bad index, malformed Base64 or a decryption error, is passed
        // through rethrow unchanged.
        try {
            int index = (Integer) args[1];
            String enc = (String) args[2];
            Object table = args[0];
            if (cache == null) {
                cache = new Object[37];
            }
            Object value = cache[index];
            // A null slot means the string has not been decrypted yet; after that the cached value
            // is returned without touching the cipher.
            if (value == null) {
                Object[] keyParts = (Object[]) table;
                // The first caller passes a null table; the created array is stored in stringTable
                // so later calls from onExecute pass a non-null table.
                if (keyParts == null) {
                    keyParts = new Object[1];
                    stringTable = keyParts;
                    keyParts[0] = "PASSWORD_PART_01".getBytes(StandardCharsets.UTF_8);
                }
                byte[] passwordHead = (byte[]) keyParts[0];
                // The key is derived once by PBKDF2 with HMAC-SHA1 from the two byte parts joined
                // in order, a fixed salt and 4 iterations, giving 256 bits for AES.
                if (aesKey == null) {
                    byte[] passwordTail = "PASSWORD_PLACEHOLDER_PART_TWO_XX".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[passwordHead.length + passwordTail.length];
                    System.arraycopy(passwordHead, 0, password, 0, passwordHead.length);
                    System.arraycopy(passwordTail, 0, password, passwordHead.length, passwordTail.length);
                    SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    PBEKeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 4, 256);
                    byte[] aesKeyBytes = skf.generateSecret(spec).getEncoded();
                    aesKey = new SecretKeySpec(aesKeyBytes, "AES");
                }
                Base64.Decoder decoder = Base64.getDecoder();
                byte[] decoded = decoder.decode(enc);
                // Each encoded string holds a 16-byte IV followed by the ciphertext, so the
                // decoded form must be at least 16 bytes.
                byte[] localIV = Arrays.copyOfRange(decoded, 0, 16);
                byte[] encryptedData = Arrays.copyOfRange(decoded, 16, decoded.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE; the PKCS5 padding is stripped by doFinal.
                cipher.init(2, (SecretKey) aesKey, new IvParameterSpec(localIV));
                byte[] decrypted = cipher.doFinal(encryptedData);
                value = new String(decrypted, StandardCharsets.UTF_8);
                cache[index] = value;
            }
            return value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape without being declared, and the
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler
        // treats the call as ending the method.
        throw (T) thrown;
    }
}
