/*
 * Registers a top-level command, then either routes its arguments to one of five subcommands or
 * prints a menu, and offers tab suggestions. Every name, message, permission and command string is
 * stored as Base64 AES ciphertext and turned into text by decrypt, using an index into a shared
 * static cache. The first decrypt call creates the key-material holder and derives the AES key
 * once, so all later calls reuse the same key and cached strings. onExecute tries subcommand
 * dispatch first and falls back to a header plus a console or clickable reply.
 */
package com.evvalia.core.platform.universal.commands;

import com.evvalia.core.platform.universal.commands.chat.InfoSubCommand;
import com.evvalia.core.platform.universal.commands.chat.PluginInfoCommand;
import com.evvalia.core.platform.universal.commands.chat.PluginStatusCommand;
import com.evvalia.core.platform.universal.commands.chat.RelayCommand;
import com.evvalia.core.platform.universal.commands.chat.ReloadCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.command.UniversalCommand;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LeafCommand extends UniversalCommand {
    /**
     * Derived AES key, built on the first cache miss and reused for every later decryption.
     */
    private static Object secretKey;
    /**
     * Cache of plaintexts indexed by the second element of each decrypt argument array; slots stay
     * null until first decrypted.
     */
    private static Object[] decryptedStrings;
    /**
     * Holds the first password part at slot 0; it is null until decrypt creates it, so call sites
     * evaluated before that pass null.
     */
    private static Object[] keyMaterial;

    public LeafCommand() {
        // keyMaterial is read when the argument array is built, so this first call passes null and
        // decrypt creates the holder; the platform checks pick between the ciphertexts at indices
        // 1 to 3 and between the lists at 4 to 6.
        super((String) decrypt(new Object[]{keyMaterial, 0, "YvsWRYKSFaeu4lCL5VcSps9yT9xlRUZqyVM86vaAKyM="}),
                PluginPlatform.isSpigot() ? (String) decrypt(new Object[]{keyMaterial, 1, "x5/smP4kl5PJLxYBJlfw4wWImPS0c7G5rk1JHZY/kjQ="}) : PluginPlatform.isVelocity() ? (String) decrypt(new Object[]{keyMaterial, 2, "BYNJxrXwIaK418XwDcTbI9Bc79UIx8U3WSyNNSLJJPg="}) : (String) decrypt(new Object[]{keyMaterial, 3, "NCWEEtwRK/BQcsvLpiZgQ0YP+3usGDiiARVga88FvIw="}),
                PluginPlatform.isSpigot() ? Collections.singletonList((String) decrypt(new Object[]{keyMaterial, 4, "Xe5fr2FJBnnYXpdSuu7vO7t0DlJ0feUnxVc5mD4ypNc="})) : Arrays.asList((String) decrypt(new Object[]{keyMaterial, 5, "2RqkwapFreNHNQRhRDBhFIhPbI4SzpiGcLmcD5jDXvA="}), (String) decrypt(new Object[]{keyMaterial, 6, "zg9qr9vGgAk4au0dMeDr8jPYaC9ZknPXUsZtoTvvKmU="})));
        // Sets the inherited console flag to true.
        console = true;

        // The description is two decrypted pieces joined together, and the same is done for the
        // permission below.
        this.setDescription((String) decrypt(new Object[]{keyMaterial, 7, "BJOSoJCL27HGcL2TEtLAqnXqCt7yjBPAflw0YMhWMIw="}) + (String) decrypt(new Object[]{keyMaterial, 8, "dPsR9NWwL3lmzQSb6XjQQ+cFJQ6H00h5PlAxlYuU4lI="}));

        // onExecute and tabComplete look these instances up through getSubCommand by the first
        // argument.
        this.setSubCommands(new RelayCommand(),
                new PluginInfoCommand(),
                new PluginStatusCommand(),
                new ReloadCommand(),
                new InfoSubCommand());

        this.setPermission((String) decrypt(new Object[]{keyMaterial, 9, "OiM9q9N1HfDf+DEpx/XytJj1W1af7gMo7uM2cr6HiWA="}) + (String) decrypt(new Object[]{keyMaterial, 10, "BaKl7faBQLOmVxFQm7Vu37NPZDUD6QkX5GA5zbJhz0s="}));
    }

    @Override
    public boolean onExecute(UniversalSender<?> sender, String s, String[] arg) {
        // Console, admins and holders of the extra permission get the full interactive menu
        boolean hasPermission = !(sender.isPlayer() && !sender.hasAdminPermission() && !sender.hasPermission((String) decrypt(new Object[]{keyMaterial, 11, "snlaF9XiAhX/K0KQfCHl+stggd5zMoZ77iz981urGTwRzyfoZibyA8/nUwQPfN5y"}) + (String) decrypt(new Object[]{keyMaterial, 12, "vbVWosBNqh5fcsw3ZW+9Ki1wrzF2x4QtGjnaaAYeG1E="})
        ));
        if (arg.length >= 1) {
            // Only arguments after the first are passed on: the string getArgs builds from index 1
            // is split on a decrypted separator, and a single argument yields an empty array.
            String[] args = arg.length >= 2 ? getArgs(arg, 1).split((String) decrypt(new Object[]{keyMaterial, 13, "wWIaRN5ccuvOLJMIp8kHGXaG59zrjWZvLmV8U4EWWbA="})) : new String[0];
            UniversalSubCommand subCommand = this.getSubCommand(arg[0]);
            // A subcommand with a null or empty permission is open to every sender; otherwise the
            // sender needs that permission, and on failure control falls through to the menu.
            if (subCommand != null && (subCommand.getPermission() == null || subCommand.getPermission().isEmpty() || sender.hasPermission(subCommand.getPermission()))) {
                subCommand.execute(sender, subCommand.getName(), args);
                // Every path of this method returns false.
                return false;
            }
        }

        sender.sendMessage("");
        // Two decrypted lines, the second joined from two pieces, each centred before being sent.
        Arrays.asList((String) decrypt(new Object[]{keyMaterial, 14, "OwS+qD0ZKaYQHzlgzc2kujCj+TvQxVuRRuotOvbLoA1DGbzQHRILJKoCCGDPb+wh"}), (String) decrypt(new Object[]{keyMaterial, 15, "xsM0biIZHcGg1MjWMUB9jn+42AYc62gjz/smhRuuPV6eEORmvocFNGKOkeFZZR1TXa11RJoDTIOSxtMmAyNPrw=="}) + (String) decrypt(new Object[]{keyMaterial, 16, "7DEf9kQ3AMq90Bqc9Uw5yZ0DFX0GTxhbGgCvYKhSrfU="}))
                .forEach(line -> sender.sendMessage(StringUtils.getCentralize(line)));

        // Non-player senders get no clickable text: they run one subcommand, found by a decrypted
        // name, with a decrypted label and no arguments.
        if (!sender.isPlayer()) {
            this.getSubCommand((String) decrypt(new Object[]{keyMaterial, 17, "staeuHc8meAzGqOd3X0b1uytjLhz9uMwR6he566wLb8="})).execute(sender, (String) decrypt(new Object[]{keyMaterial, 18, "brG2Hz9GpQXVxkpDHGPDtAbOUvJIwHthvhIqEdkhZGI="}), new String[0]);
            return false;
        }

        // Senders who pass the check at the top get a centred line where three decrypted
        // placeholders are replaced by clickable elements; the first two run fixed commands on
        // click, and the third also lists loaded plugin names in its hover text.
        if (hasPermission)  {
            new TextInteract(StringUtils.getCentralize((String) decrypt(new Object[]{keyMaterial, 19, "p8bn3F48iuuEOBuCWQ4u6YoTkpE0mQw2+U3cA8GUP6kt6R8Mdcu0WldLbebJXieEnWcMgebh6pAA0HK70qpM9w=="}) + (String) decrypt(new Object[]{keyMaterial, 20, "QGDMISjo+My0MD38Du94tGhk59IOdk3z03NhU5rnjw4QqU0I/0/u/n0cRg3UO7OS"})))
                    .replace((String) decrypt(new Object[]{keyMaterial, 21, "pKnWCOJFM7R7SCwsOBztrr6PKF5BBMEt8FqOr1rd0Gc="}), new TextInteract((String) decrypt(new Object[]{keyMaterial, 22, "P0Y4wkEVoOchxFV5qYGstYfIgN3j5Ba9WM96c5+BYDU="}))
                            .hoverEvent((String) decrypt(new Object[]{keyMaterial, 23, "G5LAQsFOUx4/T0EtOeA1JaTbDeQ20hkcAbSnCNpuZmQZ/VLRI0GyVriSbtqS5zcp"}) + (String) decrypt(new Object[]{keyMaterial, 24, "+2t3BHm1tVm5olcNLES/TnsccyYgku4ZpakH3nzs72k="}))
                            .clickEvent(
                                    TextInteract.Action.RUN_COMMAND, (String) decrypt(new Object[]{keyMaterial, 25, "qrdb3a1rZGPteDAPRBGhoIzrAM5jI3PLh/Y6KJEFcNk="}) + (String) decrypt(new Object[]{keyMaterial, 26, "i0Wz4mNrBz/yNsyrlARcBZR0khp5zwyoat8KQxYz690="})
                            )
                    ).replace((String) decrypt(new Object[]{keyMaterial, 27, "4fS4kQDJqXgp24zTJDgQ9XMs32kny/wyB0XZWazIgxI="}), new TextInteract((String) decrypt(new Object[]{keyMaterial, 28, "c/QZow3D7cgAtDJPL01XuRmVSNgilwceFPw3+TXZv6Y="}))
                            .hoverEvent((String) decrypt(new Object[]{keyMaterial, 29, "mq2vrYhOveVzdGAQthpYLh5hDOCHJqP+3/dtkQDdee2mSydMKhEFAlgRFwKeoF2S"}) + (String) decrypt(new Object[]{keyMaterial, 30, "eH6Kam8wQgMgbfD40kr70AM7jrlOK3Mq79LJJrlpaFc="}))
                            .clickEvent(
                                    TextInteract.Action.RUN_COMMAND, (String) decrypt(new Object[]{keyMaterial, 31, "Gsu+d+lItAqLuy2wqs2iWwl2YpoaBQanvIxUieVndPg="})
                            )
                    ).replace((String) decrypt(new Object[]{keyMaterial, 32, "kTds82imkClExMq7fi2p8kdPZdQLFfqjRYMESjCq07Q="}), new TextInteract((String) decrypt(new Object[]{keyMaterial, 33, "eI0iL1/vPKNyJwclzBoxUebhv+Yp2nAByq3wXw12r0o="}))
                            .hoverEvent((String) decrypt(new Object[]{keyMaterial, 34, "ajyib4Y9UmBke78A7cHpieVM0Nulpfg50DT89QfuxJw="})  + StringUtils.getStringOfList(PluginLoader.getPlugins().keySet().toArray()))
                            .clickEvent(
                                    TextInteract.Action.RUN_COMMAND, (String) decrypt(new Object[]{keyMaterial, 35, "AJIeXHMhDq422scA6UjjU/CWCLdWw8cRC7RKQ/wnuWM="})
                            )
                    ).send(player);

        } else {
            // Other players get a single replaced element whose hover lists the loaded plugin
            // names and whose click opens a URL joined from two decrypted pieces.
            new TextInteract(StringUtils.getCentralize((String) decrypt(new Object[]{keyMaterial, 36, "cQEb27BvKyIH4cbUW/oUnIAwSqxRJj0GVJBXb4yqvHHHmVmcWhkMGEljKH3gxQHQ"}) + (String) decrypt(new Object[]{keyMaterial, 37, "fJmmcqaNcP6bjXR67XiYmTuNq0j+bzhAR8nCCx7vwoA="}))).replace(
                    (String) decrypt(new Object[]{keyMaterial, 38, "FeK6+esAaFWyLRe70CIzAOdKThsW4DJ46TXdmDS5tTA="}), new TextInteract((String) decrypt(new Object[]{keyMaterial, 39, "qCMKqJukqg/d8MTC/7fTSKAVWjpLM+Hqan/TzXwjyMs="}))
                            .hoverEvent((String) decrypt(new Object[]{keyMaterial, 40, "D3upscaDiDUUPXbqE5R3LbNBUPFZqdciZp3bCYrdKew="})  + StringUtils.getStringOfList(PluginLoader.getPlugins().keySet().toArray()))
                            .clickEvent(
                                    TextInteract.Action.OPEN_URL, (String) decrypt(new Object[]{keyMaterial, 41, "Hj+RoZEDadtZv2MXccSh3qO2xw55qHzjDqmF91Fwepd9DypbxZmJhZZ7qFUzaL7F"}) + (String) decrypt(new Object[]{keyMaterial, 42, "Ao7tLdsjVNA3GP4JgxtZxWNGHZ534mHVW1+NX/PDKVA="})
                            )
            ).send(player);
        }

        // A blank line closes the block, matching the one sent before the header.
        sender.sendMessage("");
        return false;
    }

    /**
     * Builds suggestions from the inherited sender and getArgs() and never from method parameters.
     */
    @Override
    public List<String> tabComplete() {
        String[] args = getArgs();
        List<String> list = new ArrayList<>();

        // Unlike onExecute, the extra permission is not checked here, so non-admin players always
        // get an empty list.
        if (sender.isPlayer() && !sender.hasAdminPermission()) return list;

        // The first argument gets four fixed suggestions.
        if (args.length == 1) {
            list.add((String) decrypt(new Object[]{keyMaterial, 43, "sItjt1UiMMMIFU9+J/+sYRzL5E3kKG3ve05qbOEEtPo="}));
            list.add((String) decrypt(new Object[]{keyMaterial, 44, "QTRX0VO6AT5iBOHgppVrniOpx+zK7gMZMixYdtYZ2ZQ="}));
            list.add((String) decrypt(new Object[]{keyMaterial, 45, "fZM3vVFQvnk97pzTzNniqOiqjubJGnLDrnG3VYSTafw="}));
            list.add((String) decrypt(new Object[]{keyMaterial, 46, "nqh+TdY30Tg80X6i3QWFhjukMZCBfUT7ou7Pzk4Dg5A="}));
        } else if (args.length >= 2) {
            // From the second argument on, either of two decrypted names as the first argument
            // yields all loaded plugin names.
            if (args[0].equalsIgnoreCase((String) decrypt(new Object[]{keyMaterial, 47, "xtH2+sl9bR5T7wMPk5Z2OHHrRwzTMBaqBHQmkv4Hyuc="})) || args[0].equalsIgnoreCase((String) decrypt(new Object[]{keyMaterial, 48, "RZOJ9vNhavQ5T/CxE/NV/yvf1x51S/5jTKTbxMt8f3U="}))) {
                list.addAll(PluginLoader.getPlugins().keySet());
            } else if (args[0].equalsIgnoreCase((String) decrypt(new Object[]{keyMaterial, 49, "yDDqP9z9OnahTkqZulATxYk1gZ5y2jAsIul0CNWOoLw="}))) {
                // A third name yields one fixed entry in front of the plugin names.
                list.add((String) decrypt(new Object[]{keyMaterial, 50, "TdjAdndKQbyE12fciek1EggMmNUsgV9Xs6tcN1d52S0="}));
                list.addAll(PluginLoader.getPlugins().keySet());
            }
        }

        return list;
    }

    /**
     * Decrypts an AES/CBC encoded string and caches it by index.
     * Expects {key material holder, index, base64 text}.
     */
    public static Object decrypt(Object[] args) {
        // Any failure, including a bad cast of the arguments or a crypto error, reaches the catch
        // below.
        try {
            int index = (Integer) args[1];
            String encodedText = (String) args[2];
            Object holderObject = args[0];
            Object[] cache = LeafCommand.decryptedStrings;
            // The cache has 51 slots, matching indices 0 to 50 used in this class; a larger index
            // throws ArrayIndexOutOfBoundsException.
            if (cache == null) {
                cache = new Object[51];
                LeafCommand.decryptedStrings = cache;
            }
            // A cache hit skips decoding and key work entirely.
            Object result = cache[index];
            if (result == null) {
                Object[] holder = (Object[]) holderObject;
                // The holder is created once and published to keyMaterial, so later call sites
                // pass it instead of null.
                if (holder == null) {
                    holder = new Object[1];
                    keyMaterial = holder;
                    holder[0] = "PASSWORD_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }
                byte[] firstPart = (byte[]) holder[0];
                // The password is the first part followed by the second: with parts of length a
                // and b the array has length a+b, and the second part is copied in starting at
                // offset a.
                if (secretKey == null) {
                    byte[] secondPart = "PASSWORD_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[firstPart.length + secondPart.length];
                    System.arraycopy(firstPart, 0, password, 0, firstPart.length);
                    System.arraycopy(secondPart, 0, password, firstPart.length, secondPart.length);
                    // PBKDF2 with HMAC-SHA1, 19 iterations and a 256-bit output gives 32 bytes,
                    // which become an AES-256 key.
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 19, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encoded, "AES");
                }
                // Layout arithmetic: 44 Base64 characters ending in "=" decode to 32 bytes, so 16
                // bytes of IV and one 16-byte block; 64 characters decode to 48 bytes, so two
                // blocks; 88 characters ending in "==" decode to 64 bytes, so three blocks.
                byte[] data = Base64.getDecoder().decode(encodedText);
                // The first 16 bytes are the IV, the rest is the ciphertext
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                // Input shorter than 16 bytes makes copyOfRange throw, because the start index
                // would exceed the length.
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                // doFinal strips the PKCS5 padding, so a single block yields at most 15 plaintext
                // bytes.
                byte[] plain = cipher.doFinal(cipherText);
                result = new String(plain, StandardCharsets.UTF_8);
                // Writes through the static field, which refers to the same array as the local
                // cache.
                LeafCommand.decryptedStrings[index] = result;
            }
            return result;
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, including checked crypto exceptions, and
            // the returned type lets this line be written as a throw.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the throwable passes through as it is and nothing
     * is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
