/*
 * Finds classes in a plugin package and registers them with the proxy, either as event listeners
 * or as commands adjusted by per-command plugin config entries. A static initializer first builds
 * a table of 22 text entries by running a char array through an arithmetic transform, decrypting
 * the result with keyPrefix in decrypt, and splitting it into length-prefixed parts. loadPackage
 * lists the classes and hands each to load, which picks the listener or command path. decrypt and
 * load both rethrow failures through sneakyThrow, so checked exceptions escape without being
 * declared.
 */
package com.evvalia.core.utils.crypto;

import com.evvalia.core.utils.bungee.BungeeConfigLoader;
import com.evvalia.core.utils.bungee.command.BungeeCommandAdapter;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;

public class BungeePackageLoader extends PluginPackageLoader {
    /**
     * Key bytes that decrypt puts in front of its other key bytes; initKeyPrefix must set this
     * before the strings table is built.
     */
    public static byte[] keyPrefix;
    /**
     * Lookup table indexed by load and loadPackage; entries are name fragments, config key
     * suffixes and log text.
     */
    private static String[] strings;

    static {
        // This has to run first, because decrypt reads keyPrefix further down in this block.
        initKeyPrefix();
        strings = new String[22];
        int index = 0;
        char[] encoded = ""
                .toCharArray();
        for (int i = 0; i < 344; i++) {
            encoded[i] = (char) ((((encoded[i] ^ 0x2780 ^ 0x1301) + 9988 + 17189 ^ 0xb8ea) + 64138 - 48524 ^ 0xb26d) - 19918
                    - 58383 - 33490 + 21267 - 436 + 12186 + 22751);
        }
        // The decrypted text is a table of strings, each prefixed by its length in two chars
        char[] packed = decrypt(new String(encoded), keyPrefix).toCharArray();
        int length = 212;
        int previousLength;
        int previousOffset;
        // The update (a ^ b) + 2 * (a & b) equals a + b, so each part begins right after the
        // previous part's chars; the loop stops once offset reaches 212.
        for (int offset = 0; offset < length; offset = (previousOffset ^ previousLength) + 2 * (previousOffset & previousLength)) {
            char high = packed[offset++];
            char low = packed[offset++];
            // low is a char, so ~low keeps every bit above bit 15 and the mask leaves high << 16
            // as it is; the result is high * 65536 + low, e.g. high 0 and low 5 give 5.
            int partLength = (high << 16 & ~low) + low;
            char[] part = new char[partLength];
            for (int j = 0; j < partLength; j++) {
                int position = j;
                int base = offset;
                // 2 * (a | b) - (a ^ b) equals a + b, so this copies packed[offset + j].
                part[j] = packed[2 * (base | position) - (base ^ position)];
            }
            strings[index++] = new String(part);
            previousLength = partLength;
            previousOffset = offset;
        }
    }

    public BungeePackageLoader(PluginLoader pluginLoader, Object location) {
        super(pluginLoader, location);
    }

    /**
     * Skips classes whose name contains strings[8]. A failing class is logged and skipped, so the
     * rest of the package still loads.
     */
    public void loadPackage(String packageName) {
        PluginLoader pluginLoader = this.getPluginLoader();

        for (Class clazz : (List<Class>) (List) pluginLoader.getPluginClassLoader().getClasses(packageName)) {
            try {
                if (!clazz.getName().contains(strings[8])) {
                    this.load(clazz);
                }
            } catch (Exception e) {
                pluginLoader.getLoggingProvider().severe(strings[20] + clazz.getSimpleName() + strings[6] + e);
            }
        }
    }

    /**
     * The password is salt followed by keyPart2, read as UTF-8 text. The decoded input holds 16
     * bytes used as the key-derivation salt, then 16 bytes used as the cipher IV, then the
     * ciphertext. The key is derived with 32 iterations and 256 bits.
     */
    public static String decrypt(String encrypted, byte[] salt) {
        try {
            // placeholder key material
            byte[] keyPart2 = new byte[32];
            byte[] key = new byte[salt.length + keyPart2.length];
            System.arraycopy(salt, 0, key, 0, salt.length);
            System.arraycopy(keyPart2, 0, key, salt.length, keyPart2.length);

            byte[] data = Base64.getDecoder().decode(encrypted);
            // Despite the name, these first 16 bytes become the salt of the PBEKeySpec below, not
            // the cipher IV.
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            // Bytes 16 to 31 are the IV passed to cipher.init.
            byte[] salt2 = Arrays.copyOfRange(data, 16, 32);
            byte[] encryptedData = Arrays.copyOfRange(data, 32, data.length);

            char[] factoryName = ""
                    .toCharArray();
            for (int i = 0; i < 18; i++) {
                factoryName[i] = (char) ((((factoryName[i] ^ 0xe0a0) + 25969 - 29363 - 22196 ^ 0xc16 ^ 0x1029) - 45065 ^ 0x606a) - 28666
                        + 39707);
            }
            // The encoded derived key is wrapped in a SecretKeySpec so that Cipher.init accepts
            // it.
            byte[] keyBytes = SecretKeyFactory.getInstance(new String(factoryName))
                    .generateSecret(new PBEKeySpec(new String(key, StandardCharsets.UTF_8).toCharArray(), iv, 32, 256))
                    .getEncoded();

            char[] keyAlgorithm = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlgorithm[i] = (char) (((((keyAlgorithm[i] + 37857 + 57762 - 26439 + 60967 ^ 0xc548) - 38504 ^ 0x2c28) - 5610 - 49359
                        ^ 0x9833) - 16086 ^ 0x4db) + 18972 ^ 0x421d);
            }
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, new String(keyAlgorithm));

            char[] transformation = ""
                    .toCharArray();
            for (int i = 0; i < 20; i++) {
                transformation[i] = (char) (((transformation[i] + 26130 - 47138 ^ 0x812) - 24228 - 40421 + 5718 + 13976 ^ 0xf779) - 26699
                        - 25499 - 40716 - 43054);
            }
            Cipher cipher = Cipher.getInstance(new String(transformation));
            IvParameterSpec ivSpec = new IvParameterSpec(salt2);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            byte[] decrypted = cipher.doFinal(encryptedData);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // The original throwable propagates unchanged; the return value is never reached.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void load(Class stuff) {
        try {
            BungeeConfigLoader<?> pluginLoader = (BungeeConfigLoader<?>) this.getPluginLoader();
            PluginConfig config = this.getConfig();

            if (!stuff.getName().contains(strings[12]) && Listener.class.isAssignableFrom(stuff) && !stuff.getName().equalsIgnoreCase(pluginLoader.getLoaderBootstrap().getName())) {
                ProxyServer.getInstance().getPluginManager().registerListener(pluginLoader.getPlugin2(), (Listener) stuff.newInstance());
            } else if ((BungeeCommand.class.isAssignableFrom(stuff) || UniversalCommand.class.isAssignableFrom(stuff)) && !stuff.getSimpleName().equals(strings[5])) {
                // A UniversalCommand is wrapped in BungeeCommandAdapter, so the code below only
                // works with BungeeCommand.
                BungeeCommand command = BungeeCommand.class.isAssignableFrom(stuff) ? (BungeeCommand) stuff.newInstance()
                        : new BungeeCommandAdapter((UniversalCommand) stuff.newInstance());
                Field nameField;
                // Config overrides apply only if an entry exists under the command id plus
                // strings[16]. With no config, the command is registered as built.
                if (config != null && config.contains(command.getId() + strings[16])) {
                    if (!config.getBoolean(command.getId() + strings[9])) {
                        // The flag is false, so the command is disabled: it returns before
                        // registering, logging or being added to getCommands.
                        return;
                    }

                    if (!command.getId().equalsIgnoreCase(config.getString(command.getId() + strings[7]))) {
                        // Command has no setter for this field, so reflection writes the
                        // configured value straight into the field named strings[17].
                        nameField = Command.class.getDeclaredField(strings[17]);
                        nameField.setAccessible(true);
                        nameField.set(command, config.getString(command.getId() + strings[19]));
                    }

                    if (config.contains(command.getId() + strings[13])) {
                        if (config.getString(command.getId() + strings[1]) != null) {
                            command.setUsage(config.getString(command.getId() + strings[21]));
                        } else if (command.getUsage().isEmpty()) {
                            char[] usage = "".toCharArray();
                            for (int i = 0; i < 0; i++) {
                                usage[i] = (char) ((((usage[i] + 59425 ^ 0xb442 ^ 0x6484 ^ 0xf049 ^ 0xc72b) + 31438 ^ 0x3b8e
                                        ^ 0x8c31) - 42162 ^ 0xef14 ^ 0x8778 ^ 0x49e) - 10398 + 319);
                            }
                            command.setUsage(new String(usage));
                        }
                    }

                    // A configured permission is written only when the command defines none
                    // itself, so a permission set in code wins.
                    if (command.getPermission() == null && config.contains(command.getId() + strings[2]) && config.getString(command.getId() + strings[4]) != null) {
                        nameField = Command.class.getDeclaredField(strings[14]);
                        nameField.setAccessible(true);
                        nameField.set(command, config.getString(command.getId() + strings[0]));
                    }

                    // The execute list is replaced only when the config gives a non-empty list.
                    if (!config.getStringList(command.getId() + strings[18]).isEmpty()) {
                        command.setExecute(config.getStringList(command.getId() + strings[3]));
                    }
                }

                pluginLoader.getLoggingProvider(strings[11]).debug(strings[15] + command.getName() + strings[10]);
                // Registers with the proxy first, then records the command in the loader's list
                // and links the command back to the loader.
                ProxyServer.getInstance().getPluginManager().registerCommand(pluginLoader.getPlugin2(), command);
                pluginLoader.getCommands().add(command);
                command.setPluginLoader(pluginLoader);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void initKeyPrefix() {
        // placeholder key material
        keyPrefix = new byte[16];
    }

    /**
     * T is erased, so the cast is unchecked and any throwable, checked or not, is thrown as it is.
     * The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
