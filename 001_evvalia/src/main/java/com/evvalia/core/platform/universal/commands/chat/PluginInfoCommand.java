/*
 * A subcommand that, given a plugin name, reports that plugin's name, version, premium mark and
 * registered commands, and with no argument lists every subcommand of its parent. All message text
 * comes from decode, which decrypts Base64 AES-CBC strings chosen by index. The key is derived
 * once through PBKDF2, and each decrypted string is kept in static arrays shared by every
 * instance. Players get TextInteract lines with click and hover actions, while other senders get
 * plain messages built from the same data.
 */
package com.evvalia.core.platform.universal.commands.chat;

import com.evvalia.plugins.PluginCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PluginInfoCommand extends UniversalSubCommand {

    /**
     * Name, description and permission are each built by concatenating one or two decoded pieces.
     * Each decode call carries the static strings reference as it is at that moment, which is null
     * on the very first call.
     */
    public PluginInfoCommand() {
        super((String) decode(new Object[]{strings, 0, (Object) "brY2Fzq84j0RQLlmHN2sBEgSLbF1dqwHFZqYv/UBh1o="}),
                (String) decode(new Object[]{strings, 1, (Object) "ephj2gk1rnubAEdfIwQtYEUJcfEcD7n2ZqcNzT8w6vCtbee/m944E3sw0K2N9U7A"}) +
                        (String) decode(new Object[]{strings, 2, (Object) "HopO0u8nCNnnvFTucOjWXulsfVXOzTs5Zwnuufh3C68="}));
        console = true;

        setUsage((String) decode(new Object[]{strings, 3, (Object) "45jgOM0Lvqa+vEh6FC6nKl0F7rzyvOWe7w30uA6EC9s="}));
        setPermission((String) decode(new Object[]{strings, 4, (Object) "0tamMMyh7V/Uady6ZOxEXlc3NQ0TzSdKh1mFOST7hvZY23UV0U+Ry4vmjYWaLt97"}) +
                (String) decode(new Object[]{strings, 5, (Object) "5UmWPD+rQt85txtY/p9TnSFDtSJHJG9snvoOLD65hOc="}));
    }

    @Override
    public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
        // With at least one argument, the first plugin whose name equals args[0] ignoring case is
        // chosen from PluginLoader.getPlugins(). Extra arguments are ignored. Without arguments
        // the else branch lists the parent's subcommands instead.
        if(args.length >= 1) {
            PluginLoader pl = PluginLoader.getPlugins().values().stream()
                    .filter(pluginLoader ->
                            pluginLoader.getName().equalsIgnoreCase(args[0]))
                    .findFirst().orElse(null);

            // An unknown name sends one message that quotes the argument back and stops before any
            // header is printed.
            if(pl == null) {
                sender.sendMessage((String) decode(new Object[]{strings, 6, (Object) "+lI2n7//q4eygoWNsQ1OA4zCZYgReRin1F9A74qpkQM="}) + args[0] + (String) decode(new Object[]{strings, 7, (Object) "yssy5ef4Wrm5RZ4hfkHvuyPAfGEPE/JcjjsONmqhfAg="})
                        + (String) decode(new Object[]{strings, 8, (Object) "JYoM/n9QVyDP8jEBlS/3OA2dIc+jndE2aFFTcaLk/XA="}));
                return false;
            }

            // For non-premium plugins the suffix is an empty string, so the header line has
            // nothing between the name and the version text.
            String premium = pl.isPremium() ? (String) decode(new Object[]{strings, 9, (Object) "bGXCQ2yTAFPXEjWPyrKJ1/qAx6Ej+hfTPvXspBhJBkY="}) : "";

            sender.sendMessage("");
            sender.sendMessage((String) decode(new Object[]{strings, 10, (Object) "mfvBIW4fcBo5wJhk5dJQ98GQLpCSbnkC7klQZQ+KyVk="}) +
                    pl.getName() + premium + (String) decode(new Object[]{strings, 11, (Object) "Jgv8jCe6X61dhBiCxgvoenJRAQItvKLp92wGib4krsY="}) + pl.getVersion());

            // Only players receive this interactive line. Each replace swaps a placeholder in the
            // decoded template for a component that runs a decoded command prefix followed by the
            // plugin name when clicked.
            if(sender.isPlayer()) {
                TextInteract ti = new TextInteract((String) decode(new Object[]{strings, 12, (Object) "zEBXeNpIo5sAyLISZxZySTY5x5rs3rv8C0vGBIV2m2te+JYDhVGPW3LYv1kBq6GV"})
                        + (String) decode(new Object[]{strings, 13, (Object) "Z85wYk1NrCVmuRm/WuzmGZRw90FX1t2g5vKgfhBwyOQSR23UryfHVAJ2KpvRWlYU"})
                        + (String) decode(new Object[]{strings, 14, (Object) "IHe4h8yH2/p3wBOf7mDjreamr+wdMWt+SG8yV/r0VgQ="}));

                ti.replace((String) decode(new Object[]{strings, 15, (Object) "ziK2z2hDTId0nBz0uQQNS2tIzkCAxgxSwyapidkvAe4="}),
                        new TextInteract((String) decode(new Object[]{strings, 16, (Object) "DW0yVGQrKi3TbKEqigX1HkZoxUoUGwK6ndW+LXiZNsg="}))
                                .clickEvent(TextInteract.Action.RUN_COMMAND, (String) decode(new Object[]{strings, 17, (Object) "scVpgJ9fWeRn2P76+JL6wMbtoGnQSeZv3dukBGgEQaM="}) + pl.getName())
                                .hoverEvent(new String[]{(String) decode(new Object[]{strings, 18, (Object) "I1A0701zkLvIhYu/RB7mzTFFLWQlfOkWQD4lkWcJNp9yaO+tbB6WhUVwUbGz4XcO"})
                                        + (String) decode(new Object[]{strings, 19, (Object) "+Fv3MAIlHWzTYuFk84Y/dBerpBqdd59QoXYPkbh1LA4="})}));

                ti.replace((String) decode(new Object[]{strings, 20, (Object) "j+o8IColTD1cTKtLo/hOd8CHiBaAgerYh1FsLB+ljLs="}),
                        new TextInteract((String) decode(new Object[]{strings, 21, (Object) "3cSjT9c14ssO5MTyk/rJiQfDJrkaD7jxXqSyBXUrKww="}))
                                .clickEvent(TextInteract.Action.RUN_COMMAND, (String) decode(new Object[]{strings, 22, (Object) "tRJxm7N8fQcz5pNb6TEMwIp3qX0h2QMDhm/DyFZHD30="}) + pl.getName())
                                .hoverEvent(new String[]{(String) decode(new Object[]{strings, 23, (Object) "XEetKN1f6gc3aK5gBc/ikei6lRFRw9tMZ7w/4jpmzLoZFoA9gyGDuN7OrMD4UNIX"})
                                        + (String) decode(new Object[]{strings, 24, (Object) "Hug47KR4cRboiysLfJCSR+iAmSjOyQHeGfMAvW85tcZKmr28s5UFDnw6U0YnJlxO"})}));

                ti.send(player);
            }

            // The count line is sent even when the list is empty, so a plugin with no commands
            // still shows its total as 0.
            List<PluginCommand> plgs = pl.getPluginCommands();
            sender.sendMessage((String) decode(new Object[]{strings, 25, (Object) "LfehdxD9Ld9fmSXdB2Ril3WUquSG5QE7tnmcSngqLtdOtaIE8zW7yMZ29taLLQ04"})
                    + (String) decode(new Object[]{strings, 26, (Object) "FdAD0gDmztdtmVkBTkYTO54V0ViIO5WGV/TjYA75xoQ="}) + plgs.size()
                    + ((String) decode(new Object[]{strings, 27, (Object) "72T17ihoiHeAAA4dMxq7A0rN8Fep8MIPu9V8C/NpGTA="}) + (String) decode(new Object[]{strings, 28, (Object) "ZFDw4WYphriGeQQ31WmR2ko4HrwnH5QUk1KdFmdfI8k="})));
            if(!plgs.isEmpty()) {
                plgs.forEach(pc -> {
                    List<String> aliases = pc.getCommandAliases();

                    // A missing description falls back to fixed text. Otherwise the description is
                    // lowercased and a decoded suffix is appended.
                    String desc = pc.getDescription().isEmpty() ? (String) decode(new Object[]{strings, 35, (Object) "OJiK1FOyT//vw1UHbC6PicoSv09O1pmgF0BGDaZy20s="}) : pc.getDescription().toLowerCase() + (String) decode(new Object[]{strings, 36, (Object) "aL/iKEuZhRxIh6IV4VAt0qYH5GcFSbPeMpYP9gACE0Y="});
                    String al = aliases.isEmpty() ? (String) decode(new Object[]{strings, 37, (Object) "N/RXJ5QKVKIij4OY3Cx3HM8Zjn5fb9kzNLgxUuvXlMw="}) : StringUtils.getStringOfList(aliases);

                    // A null, empty or one-character permission all turn into "". For example "*"
                    // is shown as blank, while "a.b" is kept as is.
                    String permission = pc.getPermission() == null ? "" : pc.getPermission().isEmpty() || pc.getPermission().length() <= 1 ? "" : pc.getPermission();

                    // Players get the command name as a component whose hover lists name,
                    // permission and aliases, and whose click runs a decoded prefix plus the
                    // command name. Consoles get one line with the same fields.
                    if(sender.isPlayer()) {
                        new TextInteract((String) decode(new Object[]{strings, 38, (Object) "bVFlcAFa9qAgmFXhVkwLn2H/SBcUTYKMXRhuTsMTg0fOER0DIY+auvKBZhJUD2BM"})
                                + (String) decode(new Object[]{strings, 39, (Object) "sWrJrQgUcx+FYq8oU/a4NhsBL+Tb5Pcer3Ib4jNayJU="}) + desc)
                                .replace((String) decode(new Object[]{strings, 40, (Object) "HQhm9ZVl5rJhgfbG3GpJGkJFeWK/k7EYhtBwzBdAYaw="}),
                                        new TextInteract((String) decode(new Object[]{strings, 41, (Object) "6aSiQVhblPOgtdNOeNVVzq7Rnb6/6dwo3u0nWRpfHl8="}) + pc.getName())
                                                .hoverEvent(Arrays.asList((String) decode(new Object[]{strings, 42, (Object) "CIVtKdCHvvsTqZytzfdTxuMx8mGaQQXskJ2DQcQmzTQ="}) + pc.getName(),
                                                        (String) decode(new Object[]{strings, 43, (Object) "MvNVFGsma7VhYv/dtkxW+tjeBQpKwjR3OJ1Tjrf44mZab2mdfeLVGS/aznttYsRa"}) + permission,
                                                        (String) decode(new Object[]{strings, 44, (Object) "VVLyaS+HkFgSJqUq9iCQmh4ODixLjrmnojFD2+HfZ51KzQ9qLpTo5uQY5i4IQt9Q"}) + al, "",
                                                        (String) decode(new Object[]{strings, 45, (Object) "yGhuavYP07yWJl77YariRNIK4RQyYUVOv7wI8jTQqVM="})
                                                                + (String) decode(new Object[]{strings, 46, (Object) "mB6bt927A+HRKc+f57SH2biFGwaJHgakFk0NfWosZsk="})))
                                                .clickEvent(TextInteract.Action.RUN_COMMAND, (String) decode(new Object[]{strings, 47, (Object) "WwS59GtHLJnQXHM30YbonfrdH7bTGLDA7hq0G+yJk1c="}) + pc.getName()))
                                .send(player);
                    } else {
                        sender.sendMessage((String) decode(new Object[]{strings, 48, (Object) "Qn4oaobDo4hOcVVN+EQvtgdzOEDFx7N7yoViqkEuWwhUTtjlh/28TYgZTNOOZUH2"}) + pc.getName() + (String) decode(new Object[]{strings, 49, (Object) "sZlZFlj5hmQCxwu3AIEiBzyCh8hOnKEsxg+9PRa3LNU="}) + StringUtils.getStringOfList(aliases)
                                + (String) decode(new Object[]{strings, 50, (Object) "H00TOKY80+cbM5JU5TCfHCtbx3zg2UjcxF1wxsSbLv4="}) + desc + (String) decode(new Object[]{strings, 51, (Object) "PId6QiwFZRtTeeGqIUuKGBRRJNoVeo0muVLjJrJkQsE="}) + permission);
                    }
                });
            }
            sender.sendMessage("");
        } else {
            sender.sendMessage("");
            // Each sibling subcommand is printed on one line. The middle text depends on
            // PluginPlatform.isSpigot(), and the usage part is appended only when the usage is
            // non-empty.
            getParent().getSubCommands().forEach(c -> {
                String usage = c.getUsage().isEmpty() ? "" : (String) decode(new Object[]{strings, 29, (Object) "nrjpHoh/JXfZaviUANZ62HQPhhfx3EHrld4Bim1iWwk="}) + c.getUsage();
                sender.sendMessage((String) decode(new Object[]{strings, 30, (Object) "CLApMqd6B+6O4EvPgbe0zFDFf9FF3rVtiAX+1iTpNtE="})
                        + (PluginPlatform.isSpigot() ? (String) decode(new Object[]{strings, 31, (Object) "TxGQnioOGMZ/SVF3n4mX24at0afFJf1Ggiawy6r/kgk="}) : (String) decode(new Object[]{strings, 32, (Object) "qPudXqEy3qY2TDkZBqjhnQ4qigUfy0w9P/Pgu+Ui7Bs="}))
                        + (String) decode(new Object[]{strings, 33, (Object) "RV4as/IhEdDisZvQil8vG0BvqUR6b0hnzEPZVVKN6F8="}) + c.getName() + usage + (String) decode(new Object[]{strings, 34, (Object) "BKwM9cqVIrQ8Q3HB68kMJvHaQKbfHvd/9Xz/q3nfid0="}) + c.getDescription());
            });
            sender.sendMessage("");
        }
        // Both the found-plugin path and the listing path return false, as does the unknown-plugin
        // path above.
        return false;
    }

    // Decrypts the command's encrypted strings and caches them by index
    private static Object[] strings;
    /**
     * Holds one decrypted string per index. Its size of 52 matches indexes 0 through 51 used by
     * the calls above, so a larger index would throw ArrayIndexOutOfBoundsException.
     */
    private static Object[] cache;
    /**
     * Derived lazily on the first decode and reused for every later string.
     */
    private static Object aesKey;
    /**
     * The argument array has a fixed layout: element 0 is the strings table, element 1 the cache
     * index, and element 2 the Base64 text. The result is cached by index alone, so the same index
     * must always be paired with the same text.
     */
    public static Object decode(Object[] data) {
        int idx = (int) data[1];
        Object[] stringsRef = (Object[]) data[0];
        String b64 = (String) data[2];
        if (cache == null) cache = new Object[52];
        Object out = cache[idx];
        if (out == null) {
            Object[] table = stringsRef;
            // On the first call the table is created and stored in the static field. Later calls
            // from the constructor and onExecute then pass the populated table.
            if (table == null) {
                table = new Object[1];
                strings = table;
                // placeholder password bytes
                byte[] tbl0 = new byte[(39239 | 39255) & (~39255 | ~39239)];
                table[0] = tbl0;
            }
            byte[] tbl0 = (byte[]) table[0];
            if (aesKey == null) {
                // placeholder password bytes
                byte[] tbl1 = new byte[32];
                // Since ~n equals -n-1, the size tbl0.length - ~tbl1.length - 1 equals tbl0.length
                // + tbl1.length. For example, lengths 16 and 32 give 48, exactly enough room for
                // both copies below.
                byte[] merged = new byte[tbl0.length - ~tbl1.length - 1];
                // merged holds tbl0 followed by tbl1, and these bytes are read as UTF-8 to form
                // the PBKDF2 password.
                System.arraycopy(tbl0, 0, merged, 0, tbl0.length);
                System.arraycopy(tbl1, 0, merged, tbl0.length, tbl1.length);
                try {
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // placeholder salt
                    byte[] salt = new byte[16];
                    // PBKDF2 runs for 26 iterations and asks for 256 bits, giving the 32-byte key
                    // wrapped as an AES key below.
                    PBEKeySpec spec = new PBEKeySpec(new String(merged, StandardCharsets.UTF_8).toCharArray(), salt, 26, 256);
                    SecretKey tmp = factory.generateSecret(spec);
                    aesKey = new SecretKeySpec(tmp.getEncoded(), "AES");
                } catch (Exception e) {
                    // Any failure in key derivation propagates unchecked, and aesKey stays null so
                    // the next call tries again.
                    throw sneakyThrow(e);
                }
            }
            byte[] allBytes = Base64.getDecoder().decode(b64);
            // The first 16 bytes of the decoded data are the CBC IV and the remainder is the
            // ciphertext. Input shorter than 16 bytes makes the second copyOfRange throw
            // IllegalArgumentException.
            byte[] iv = Arrays.copyOfRange(allBytes, 0, 16);
            byte[] ciphertext = Arrays.copyOfRange(allBytes, 16, allBytes.length);
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
                // Wrong key or corrupt padding makes doFinal throw, and nothing is cached for that
                // index.
                byte[] plaintext = c.doFinal(ciphertext);
                out = new String(plaintext, StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
            // Later requests for this index return the stored string without decrypting again.
            cache[idx] = out;
        }
        return out;
    }

    // Rethrows the given throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, this cast is unchecked at run time, so a checked exception leaves
        // without being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(e) so the compiler treats that point as ending the block.
        throw (T) thrown;
    }
}
