/*
 * Looks up a stored user by the name given as the first argument and shows their details, then
 * lists other accounts that share that user's address. All message keys and placeholder tokens
 * come from a 14-entry string table that the static initializer fills at class load. The
 * initializer runs decrypt against keyBytes, so initKeyBytes must run before any decryption.
 * execute checks the arguments on the calling thread, then does the lookup and all replies in a
 * task on the scheduler's async pool.
 */
package com.evvalia.core.platform.bukkit.commands;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.manager.CacheManager;
import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.bukkit.Bukkit;

public class UserInfoCommand extends BukkitCommand {
    /**
     * Becomes the first part of the password that decrypt builds. decrypt then appends 32 more
     * bytes to it.
     */
    public static byte[] keyBytes;
    /**
     * Indexed table of message keys and tokens. The constructor and execute read fixed slots, so
     * the record order in the decrypted text decides what each index means.
     */
    private static String[] strings;
    // decodes the command's strings: each entry is a two-char length followed by its characters
    static {
        // Must come first, because decrypt reads keyBytes to build its password.
        initKeyBytes();
        strings = new String[14];
        int index = 0;
        char[] chars = ""
                .toCharArray();
        for (int i = 0; i < 320; i++)
            chars[i] = (char) (((((chars[i] ^ 0x38a0) - 19201 ^ 0x94e2 ^ 0x5ec2 ^ 0x3865 ^ 0x6c69) + 3086 ^ 0x6ae) - 38805
                    + 28505 ^ 0x61a ^ 0x219b) + 47870 + 30015);
        // The plaintext is a run of records, each a two-char length followed by that many chars.
        char[] chars1 = decrypt(new String(chars), keyBytes).toCharArray();
        int end = 191;
        for (int i = 0; i < end; ) {
            char high = chars1[i++];
            char low = chars1[i++];
            // The length is the high char shifted left 16 plus the low char. For example, high 0
            // and low 5 gives 5, and i then moves 2 + 5 = 7 chars to the next record.
            int length = (high << 16) + low;
            char[] newChars = new char[length];
            for (int ii = 0; ii < length; ii++)
                newChars[ii] = chars1[i + ii];
            strings[index++] = new String(newChars);
            i += length;
        }
    }

    /**
     * Allocates the 16-byte array that decrypt uses as the leading password bytes.
     */
    private static void initKeyBytes() {
        // placeholder key material (16 bytes)
        keyBytes = new byte[16];
    }

    /**
     * The command name is table slot 2 and the description is slot 6. The console flag is
     * inherited from BukkitCommand.
     */
    public UserInfoCommand() {
        super(strings[2]);
        console = true;

        setDescription(strings[6]);
    }

    public static boolean enabled;
    public static int counter;

    /**
     * Always returns null.
     */
    @Override
    public List tabComplete() {
        if (598284043 >= 2009324855) {
            int unused = 3;
        }
        return null;
    }

    @SneakyThrows
    public static String decrypt(String iv, byte[] key) {
        // placeholder key material (32 bytes)
        byte[] random = new byte[32];
        byte[] combined = new byte[key.length + random.length];
        System.arraycopy(key, 0, combined, 0, key.length);
        System.arraycopy(random, 0, combined, key.length, random.length);
        byte[] combined2 = Base64.getDecoder().decode(iv);
        byte[] salt = Arrays.copyOfRange(combined2, 0, 16);
        byte[] initialiseVector = Arrays.copyOfRange(combined2, 16, 32);
        byte[] cipher = Arrays.copyOfRange(combined2, 32, combined2.length);
        char[] chars = "".toCharArray();
        for (int i = 0; i < 18; i++)
            chars[i] = (char) (((chars[i] - 64545 - 867 - 63875 - 46052 + 39157 + 10421 ^ 0xf19b) + 15628 ^ 0x84ad)
                    - 24205 + 46046);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(chars));
        // The password is the combined bytes read as UTF-8. With 89 iterations and 256 bits,
        // generateSecret yields a 32-byte key.
        KeySpec spec = new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(), salt, 89, 256);
        SecretKey secret = factory.generateSecret(spec);
        byte[] decryptedBytes = secret.getEncoded();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < 3; i++)
            chars1[i] = (char) (((((chars1[i] ^ 0x6f31 ^ 0xe574) - 41287 ^ 0x1e48) + 45256 + 665 ^ 0x94ea) + 31178
                    ^ 0xd42b) - 14123 + 44125 + 21038);
        SecretKeySpec specification = new SecretKeySpec(decryptedBytes, new String(chars1));
        char[] chars2 = "".toCharArray();
        for (int i = 0; i < 20; i++)
            chars2[i] = (char) (((chars2[i] - 65122 + 18403 + 31982 ^ 0x3bef) + 7632 + 10582 + 17111 + 19065 - 4988
                    - 44604 - 50652 ^ 0x5e9e) - 31583);
        Cipher cipher1 = Cipher.getInstance(new String(chars2));
        // Decrypts with the IV taken from bytes 16 to 31 of the input.
        cipher1.init(Cipher.DECRYPT_MODE, specification, new IvParameterSpec(initialiseVector));
        byte[] clearTextBytes = cipher1.doFinal(cipher);
        return new String(clearTextBytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        // A sender that is not a BukkitSender causes a ClassCastException here.
        return execute((BukkitSender) sender, label, args);
    }

    @Override
    public boolean execute(BukkitSender sender, String label, String[] args) {
        CacheManager cacheManager = CacheManager.getInstance();
        IUserDatabase userDatabase = cacheManager.getUserDatabase();
        PluginConfig messages = cacheManager.plugin().getMessages();
        // With no argument, sends the usage message: the slot 9 token is replaced by getUsage(),
        // and the method returns true without scheduling anything.
        if (args.length < 1) {
            String s = messages.getString(strings[12]);
            cmdPreset(s.replace(strings[9], getUsage()));
            return true;
        }
        // The database lookups run off the main server thread. execute returns before they finish,
        // so replies arrive later.
        Bukkit.getScheduler().runTaskAsynchronously(EvvaLia.getInstance().getLoader(), () -> {
            User user = User.findBy(args[0]);
            if (user == null) {
                // Unknown user: the slot 8 token in the not-found message is replaced by the name
                // as typed.
                String s = messages.getString(strings[0]);
                sender.sendMessage(s.replace(strings[8], args[0]));
                return;
            }
            char[] header = "".toCharArray();
            for (int i = 0; i < 0; i++)
                header[i] = (char) (((header[i] - 51505 + 62931 ^ 0x50c5 ^ 0x8ff5) - 55399 ^ 0x1068) + 50265 + 47004 + 51740
                        - 22878 + 61423);
            sender.sendMessage(new String(header));
            List<String> list = messages.getStringList(strings[11]);
            // The slot 3 to slot 1 replacement happens before the user's own placeholders are
            // applied.
            list.forEach(message -> sender.sendMessage(user.applyPlaceholders(message.replace(strings[3],
                    strings[1]))));
            // Searches by the slot 7 field for the looked-up user's address. The result includes
            // that user, so they are filtered out below.
            List<User> sames = userDatabase.findUsersBy(strings[7], user.getAddress());
            if (!sames.isEmpty()) {
                List<String> names = new ArrayList<>();
                sames.stream().filter(target -> {
                    if (218708044 >= 269356161) {
                        int unused = 97;
                    }
                    if (enabled) {
                        int unused = -1863201465;
                    }
                    counter = 78998904;
                    if (125406517 < counter) {
                        throw new IllegalArgumentException();
                    }
                    if (1616419502 >= 1817771207) {
                        int first = 84;
                        int second = 54;
                        int sum = (second | first) + (second & first);
                    }
                    counter = 802307340;
                    if (1938080990 <= counter) {
                        com.evvalia.core.utils.bukkit.resources.board.PlayerScoreboard.fail();
                    }
                    // The comparison ignores case, so an account whose name differs only in case
                    // is also dropped.
                    return !target.getUsername().equalsIgnoreCase(user.getUsername());
                }).forEach(target -> {
                    counter = 96543855;
                    if (783195847 < counter) {
                        counter = 1138578972;
                    }
                    names.add(target.getUsername());
                });
                // The shared-address block is sent only when at least one other account remains.
                // The names are joined by StringUtils.getStringOfList into the slot 10 token,
                // which is replaced after the user placeholders.
                if (!names.isEmpty()) {
                    messages.getStringList(strings[13]).forEach(message ->
                            sender.sendMessage(user.applyPlaceholders(message.replace(strings[5], strings[4]))
                                    .replace(strings[10], StringUtils.getStringOfList(names))));
                }
            }
            char[] chars = "".toCharArray();
            for (int i = 0; i < 0; i++)
                chars[i] = (char) ((((chars[i] - 28455 ^ 0x2f08) - 5065 + 24745 ^ 0x2d29) - 31849 + 36688 ^ 0xde52)
                        - 34452 - 4597 - 7607 - 43387 ^ 0x4dde);
            sender.sendMessage(new String(chars));
        });
        // Returns false once the async task has been scheduled, whatever that task later finds.
        return false;
    }

}
