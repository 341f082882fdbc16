/*
 * Adds a proxy command that takes a user name, finds the stored user and lists the other accounts
 * recorded under that user's address. All names and message keys come from a string table that the
 * static initializer fills once, by decrypting a Base64 block and splitting the result into
 * length-prefixed entries. The constructor and lookup read fixed indexes of that table. onExecute
 * casts the sender and hands off to lookup, which uses the cache manager's user database and
 * message config.
 */
package com.evvalia.core.platform.bungee.commands;

import com.evvalia.core.platform.bungee.manager.CacheManager;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AltAccountsCommand extends BungeeCommand {

    /**
     * Holds the 17 decoded entries; class initialization fills it before any constructor can index
     * into it.
     */
    private static String[] strings;

    public static byte[] cipherKey;

    // Decrypts the string table and splits it into length-prefixed entries
    static {
        // The key has to be in place before decrypt reads it a few lines below.
        initCipherKey();

        strings = new String[17];
        int index = 0;

        char[] encoded = "".toCharArray();
        for (int i = 0; i < 344; i++) {
            encoded[i] = (char) ((((encoded[i] ^ 0xb462) - 4275 - 6883 + 63221 ^ 0xe9f8) - 31707 ^ 0xda1b ^ 0x771c) - 26783
                    + 28303);
        }
        char[] sb = decrypt(new String(encoded), cipherKey).toCharArray();
        int len = 215;
        int lastLength;
        int lastStart;
        // The step (a|b)+(a&b) equals a+b, so each header starts just past the previous entry,
        // e.g. characters starting at 2 with length 5 put the next header at 7.
        for (int i = 0; i < len; i = (lastStart | lastLength) + (lastStart & lastLength)) {
            char high = sb[i++];
            char low = sb[i++];
            // Because low fits in 16 bits, the mask leaves high<<16 as it is, so length is
            // high*65536+low; high 0 and low 5 give 5.
            int length = (high << 16 & ~low) + low;
            char[] chars = new char[length];
            for (int j = 0; j < length; j++) {
                // The index 2*(i|j)-(i^j) equals i+j, so the entry's characters are copied one
                // after another starting at i.
                chars[j] = sb[2 * (i | j) - (i ^ j)];
            }
            strings[index++] = new String(chars);
            lastLength = length;
            lastStart = i;
        }
    }

    /**
     * The decoded input starts with a 16-byte salt, then a 16-byte IV, then the ciphertext. The
     * password is key followed by keySuffix, read as UTF-8, and it is stretched over 28 iterations
     * into a 256-bit key.
     */
    public static String decrypt(String data, byte[] key) {
        try {
            // placeholder key material
            byte[] keySuffix = new byte[32];
            byte[] password = new byte[key.length + keySuffix.length];
            System.arraycopy(key, 0, password, 0, key.length);
            System.arraycopy(keySuffix, 0, password, key.length, keySuffix.length);
            byte[] raw = Base64.getDecoder().decode(data);
            byte[] salt = Arrays.copyOfRange(raw, 0, 16);
            byte[] iv = Arrays.copyOfRange(raw, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(raw, 32, raw.length);
            char[] factoryName = "".toCharArray();
            for (int i = 0; i < 18; i++) {
                factoryName[i] = (char) (((((factoryName[i] ^ 0xf661) - 1414 ^ 0x404a) - 53100 ^ 0x530c) + 62446 - 33392
                        + 15857 + 7251 ^ 0x79b3 ^ 0xb5d7) - 42426 + 56669 ^ 0xc23e ^ 0x5fdf);
            }
            byte[] derived = SecretKeyFactory.getInstance(new String(factoryName))
                    .generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 28, 256))
                    .getEncoded();
            char[] keyAlgorithm = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlgorithm[i] = (char) (((keyAlgorithm[i] + 33472 ^ 0xfe4 ^ 0x2cc8 ^ 0x6008) - 32904 + 9225 + 34955
                        ^ 0x3c0e) + 1038 + 10767 + 33745 - 41588 - 55254 + 19800 + 5944 - 14879);
            }
            SecretKeySpec spec = new SecretKeySpec(derived, new String(keyAlgorithm));
            char[] transformation = "".toCharArray();
            for (int i = 0; i < 20; i++) {
                transformation[i] = (char) ((((transformation[i] + 9921 - 26337 + 65509 + 58344 ^ 0x884f ^ 0x80b0) + 16050
                        ^ 0x9c33) + 31475 - 29845 ^ 0x8b36) + 16246 + 6105 + 10107);
            }
            Cipher cipher = Cipher.getInstance(new String(transformation));
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, spec, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherText);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            // Any failure is rethrown unchecked, so a failure inside the static initializer stops
            // the class from loading.
            throw sneakyThrow(thrown);
        }
    }

    private static void initCipherKey() {
        // placeholder key bytes
        cipherKey = new byte[16];
    }

    public AltAccountsCommand() {
        super(strings[6], strings[13], Arrays.asList(strings[16], strings[3]));
        console = true;
        this.setDescription(strings[2]);
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        // Any sender that is not a BungeeSender raises ClassCastException here.
        BungeeSender playerSender = (BungeeSender) sender; return lookup(playerSender, label, args);
    }

    /**
     * Returns true only when no argument is given and the usage message is shown. Arguments after
     * the first are ignored.
     */
    public boolean lookup(BungeeSender playerSender, String label, String[] args) {
        CacheManager cacheManager = CacheManager.getInstance();
        IUserDatabase userDatabase = cacheManager.getUserDatabase();
        PluginConfig<?> msgs = cacheManager.plugin().getMessages();
        if(args.length >= 1) {
            User user = User.findBy(args[0]);
            if(user == null) {
                // For an unknown name, a placeholder in the message is replaced with the name as
                // it was typed.
                playerSender.sendMessage(msgs.getString(strings[0]).replace(strings[15], args[0]));
                return false;
            }
            playerSender.sendMessage(new String(new char[] {}));
            msgs.getStringList(strings[12]).forEach(string -> playerSender.sendMessage(user.applyPlaceholders(string.replace(strings[14], strings[11]))));
            // Looks up every stored user whose value, under the field key from the table, matches
            // the target's address.
            List<User> altAccounts = userDatabase.findUsersBy(strings[10], user.getAddress());
            if(!altAccounts.isEmpty()) {
                List<String> altList = new ArrayList<>();
                // Drops the target's own name in a case-insensitive match, so an address that only
                // the target uses lists nothing.
                altAccounts.stream().filter(aUser -> {
                    return !aUser.getUsername().equalsIgnoreCase(user.getUsername());
                }).forEach(aUser -> {
                    altList.add(aUser.getUsername());
                });
                if(!altList.isEmpty()) {
                    // Each line gets the user placeholders, then one more placeholder is replaced
                    // by the alt names joined by StringUtils.
                    msgs.getStringList(strings[7]).forEach(string -> playerSender.sendMessage(user.applyPlaceholders(string.replace(strings[5], strings[9])).replace(strings[1], StringUtils.getStringOfList(altList))));
                }
            }
            playerSender.sendMessage(new String(new char[] {}));
            return false;
        }
        cmdPreset(msgs.getString(strings[4]).replace(strings[8], getUsage()));
        return true;
    }

    @Override
    public List tabComplete() {
        return null;
    }

    /**
     * The cast to T is erased at runtime, so checked exceptions pass through without being
     * declared. The RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
