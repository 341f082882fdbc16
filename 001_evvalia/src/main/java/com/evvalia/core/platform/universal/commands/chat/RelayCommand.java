/*
 * Implements a chat sub-command that takes the typed text and builds a small JSON object from the
 * sender's name, the message and whether the sender is not a player. It echoes the message back
 * and hands the JSON to sendPluginMessage. Every literal text, from the super arguments to the
 * JSON keys, comes at run time from decryptString, which derives one AES key lazily, decrypts each
 * Base64 entry once and caches the result by index.
 */
package com.evvalia.core.platform.universal.commands.chat;

import com.google.gson.JsonObject;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.universal.command.UniversalSender;
import com.evvalia.plugins.platform.universal.command.UniversalSubCommand;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RelayCommand extends UniversalSubCommand {

    /**
     * Fixes the command to the Spigot platform and allows console use; the two super arguments and
     * the permission are each joined from decrypted pieces.
     */
    public RelayCommand() {
        super((String) decryptString(new Object[]{stringTable, 0, "U0SNhBta2Wv/HapEwN6yLvUvnEUA0qoJ4ZYaTbefn5Y="}), (String) decryptString(new Object[]{stringTable, 1, "ovm3tVQMkYw/clfWG+IL1pyWw6Q7DWYEy03gzUOf0H+B2X88TyeRDZUSa2Vx9qWd"}) + (String) decryptString(new Object[]{stringTable, 2, "1YWyLSP1dqo4mTsJTGPHhR6VcQmnGmIvH0JKvHyFSZ0="}));
        this.platform = PluginPlatform.SPIGOT;
        console = true;
        setUsage((String) decryptString(new Object[]{stringTable, 3, "APwb6Clh/+nMlIrkBXcAhi7eTPwdBsaMakXiswNbaRo="}));
        setPermission((String) decryptString(new Object[]{stringTable, 4, "lpzAqzKryiFGKFhW+N+Cu6UnvoAcjV/Sh8jLihrIxW3Z6kQe62jNsF+L2evA4RC8"}) + (String) decryptString(new Object[]{stringTable, 5, "vC+ADlzvWSRlcRWRjclmfeXnjyM7xr6a202/cnfL9tM="}));
    }

    @Override
    public boolean onExecute(UniversalSender<?> sender, String label, String[] args) {
        // With no arguments the sender gets a decrypted two-part reply and nothing is relayed.
        if (args.length == 0) {
            sender.sendMessage((String) decryptString(new Object[]{stringTable, 6, "b9EDoRNzJKZSDJHvTEEzcPooZBtlXvFNuP1d66Ku6/S1aAMg2I0SUdwYLg5pDOHtIXdD0q3Ogx4Mr7iMQfPqog=="}) + (String) decryptString(new Object[]{stringTable, 7, "HqQ+Buq8P/Hlup3TjNahogDUYgh/xKRK+zcrVT38kXJR0s7FqbcEAFGzIxTSlOPt"}));
            return false;
        }
        String message = getArgs(args, 0);
        // When the text begins with the decrypted prefix, substring(1) drops exactly one leading
        // character.
        if (message.startsWith((String) decryptString(new Object[]{stringTable, 8, "4jpItl070h6Ti9MFKtlTZixbnMYPD6Hgfv5PLYjGPgk="})))
            message = message.substring(1);

        // A player sender's own Bukkit player is taken first; for the console or other non-player
        // senders, the first online player found ends the loop.
        Player relayPlayer = null;
        if (sender.getPlayer() != null)
            relayPlayer = (Player) sender.getPlayer().getRealPlayer();

        if (relayPlayer == null)
            for (Player player : Bukkit.getOnlinePlayers()) {
                relayPlayer = player;
                break;
            }

        // With no player sender and nobody online, the command reports this and stops before any
        // JSON is built.
        if (relayPlayer == null) {
            sender.sendMessage((String) decryptString(new Object[]{stringTable, 9, "wFFADCMr5qajYbGDZKbsPsDbj5AqObgqhJNLw7ZOBCh2FO5iB+aR/7DzgvurpQKbQIuxtv6CY1XbzS4CNpjaiUKOoQSD6SYcS3M8wqlRFA4="}) + (String) decryptString(new Object[]{stringTable, 10, "csLV51xlDjHwWyNWINDk6ET63qGyP9vAfyGHTams3UI="}));
            return false;
        }

        JsonObject object = new JsonObject();
        object.addProperty((String) decryptString(new Object[]{stringTable, 11, "syxc1VDM1tkLYCRvgfaYBytOPX6ZDAiyneNvY0RVqng="}), sender.getName());
        object.addProperty((String) decryptString(new Object[]{stringTable, 12, "1edvzeHdj15kIoRWo3hk9mYKtzsvhoJOq0A9tOjaj+A="}), message);
        // Stores true for the console or any other non-player sender.
        object.addProperty((String) decryptString(new Object[]{stringTable, 13, "7KJayAzDhfcosRtLB1/gWZZfGWi1OolCy+KX4oVUKuo="}), !sender.isPlayer());

        // The sender sees a decrypted prefix followed by the message after any prefix removal.
        sender.sendMessage((String) decryptString(new Object[]{stringTable, 14, "ZmMKIweCT0jqQRJw2m2lOQkC//Kfc70g4tuwGY+OarguteBZ46sJRZie9i9CNP3z"}) + (String) decryptString(new Object[]{stringTable, 15, "+Z1PK0BeEd6qltCYQESfOO3+aYf6dd3vF3hRpW96Do0="}) + message);

        // The JSON text travels as the only string in the array; the second argument is null and
        // the third is a decrypted string.
        sendPluginMessage(sender.getPlayer(), null, (String) decryptString(new Object[]{stringTable, 16, "dz158SUnbF/E+DywmE2c6uHVGEaZIMLzFhTVUCERhdI="}), new String[]{object.toString()});
        return false;
    }
    /**
     * Shared state for decryptString: the derived key, decrypted results per index, and the
     * password table, all filled on first use.
     */
    private static Object aesKey;
    private static Object[] stringCache;
    private static Object[] stringTable;

    /**
     * Decrypts an AES/CBC string; the request holds the password table, the cache index and the
     * Base64 text (IV followed by the cipher text). Results are cached per index.
     */
    public static Object decryptString(Object[] request) {
        try {
            int index = (Integer) request[1];
            String encrypted = (String) request[2];
            Object table = request[0];
            Object[] cache = stringCache;
            // The cache gets 17 slots on the first call, one per index used here; a larger index
            // throws ArrayIndexOutOfBoundsException, which leaves through rethrow unchanged.
            if (cache == null) {
                cache = new Object[17];
                stringCache = cache;
            }
            Object cached = cache[index];
            if (cached == null) {
                Object[] passwordTable = (Object[]) table;
                // Callers pass the static stringTable, which is null until the first decryption
                // creates it, so later calls reuse the stored first password part.
                if (passwordTable == null) {
                    passwordTable = new Object[1];
                    stringTable = passwordTable;
                    // first part of the PBKDF2 password
                    passwordTable[0] = "PASSWORD_PART_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }
                byte[] passwordStart = (byte[]) passwordTable[0];
                // The key is derived once: PBKDF2 with HMAC-SHA1 over both password parts joined
                // in order, 18 iterations and a 256-bit output, then wrapped as an AES key.
                if (aesKey == null) {
                    // second part of the PBKDF2 password
                    byte[] passwordEnd = "PASSWORD_PART_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 18, 256)).getEncoded();
                    aesKey = new SecretKeySpec(encoded, "AES");
                }

                byte[] data = Base64.getDecoder().decode(encrypted);
                // The first 16 bytes are the IV; for example, 32 decoded bytes leave a 16-byte
                // cipher text, one AES block.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, (SecretKey) aesKey, new IvParameterSpec(iv));
                byte[] plain = cipher.doFinal(cipherText);
                cached = new String(plain, StandardCharsets.UTF_8);
                stringCache[index] = cached;
            }
            return cached;
        } catch (Throwable t) {
            // Any failure, checked or not, leaves through rethrow with its original type.
            throw rethrow(t);
        }
    }
    /**
     * The cast to T is erased, so the original Throwable is thrown without wrapping or a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
