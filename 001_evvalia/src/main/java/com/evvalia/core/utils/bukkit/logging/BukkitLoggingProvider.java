/*
 * Sends plugin log messages to the server console through a BukkitSender. Each line is built from
 * fixed text pieces, pluginName, the tag and the message. The fixed pieces are held as Base64 AES
 * ciphertext and turned back into strings by the static decrypt method. severe and warning hand
 * off to error and warn. decrypt derives one AES key on first use and caches each decoded string
 * by its index in static fields, so every instance shares the key, the table and the cache.
 */
package com.evvalia.core.utils.bukkit.logging;

import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

public class BukkitLoggingProvider implements LoggingProvider {

    private final String pluginName;
    private final String tag;
    private final BukkitSender consoleSender;
    /**
     * Starts false, so debug output is dropped until setDebug(true) is called.
     */
    private boolean debugEnabled;

    public BukkitLoggingProvider(String pluginName) {
        this.pluginName = pluginName;
        // tableHolder may still be null on the first call into decrypt. decrypt then builds the
        // table and stores it in tableHolder, so later calls pass the filled table.
        this.tag = (String) decrypt(new Object[]{tableHolder, 0, "KehJ9zBVnPSzQavJkD5Ey5Ums9apvBZlLrXHcZuKI+A="});
        this.consoleSender = new BukkitSender(Bukkit.getConsoleSender());
    }

    public BukkitLoggingProvider(String pluginName, String tag) {
        this.pluginName = pluginName;
        // The caller's tag is wrapped between two decrypted pieces, while the one-argument
        // constructor uses a single decrypted tag.
        this.tag = (String) decrypt(new Object[]{tableHolder, 1, "I4nui94uvFnfm/tXJtfsL3Ft+iUYJvXqg9A6JlHiKUI="}) + tag + (String) decrypt(new Object[]{tableHolder, 2, "GDICv3x/ummj1q/zKa4uG8l9CUbrnMCNb042wVyLd9s="});

        this.consoleSender = new BukkitSender(Bukkit.getConsoleSender());
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    @Override
    public void severe(String message) {
        error(message);
    }

    @Override
    public void warning(String message) {
        warn(message);
    }

    @Override
    public void info(String message) {
        // Unlike warn, error and debug, info puts no extra decrypted piece between the tag and the
        // message.
        consoleSender.sendMessage((String) decrypt(new Object[]{tableHolder, 3, "LP78155v7+wAZgJ7vrrAWeIgKl5Yfy4syC/PIn4UR3w="}) + pluginName + (String) decrypt(new Object[]{tableHolder, 4, "XhgRVQkq9G1AjQJYADP161jThD1OapW5qei1iXldMNU="}) + tag + message);
    }

    @Override
    public void error(String message) {
        this.consoleSender.sendMessage((String) decrypt(new Object[]{tableHolder, 5, "0j+LqeXrFWoJ6/okDaNocZ/DB1ZW3eK1FnV2Kh9uaD4="}) + pluginName + (String) decrypt(new Object[]{tableHolder, 6, "xzCPzOa/U629h0QBKDe0QLTV5N5ez4ANmHxDe1hDkDw="}) + tag + (String) decrypt(new Object[]{tableHolder, 7, "+xKWOmIjpKQCL/VvaHajSQAAgxvCiQ7zsvGjM6s4tAw="}) + message);
        // Each test joins two decrypted pieces before the contains check. If either joined text
        // appears in the message, a second console line is sent after the error line.
        if (message.contains((String) decrypt(new Object[]{tableHolder, 8, "rhYJZCFD+8UprG/5bllgEHhGveAtW/7As+P1CEcEBExFrmu6T6ECoRAxKAesnzDZ"}) + (String) decrypt(new Object[]{tableHolder, 9, "AVae6b20w81NFRFSptHOrm8mkO4aZp4/sT8BueTRrrY="})) || message.contains((String) decrypt(new Object[]{tableHolder, 10, "ytsiwZudLn5HEyfpVoJs5uK8WMckpK5mA3KVFuGfawg="}) + (String) decrypt(new Object[]{tableHolder, 11, "U4cIGUJ79yGU1lqZHfErUJ9RJQdQAAkVhxPp1gdkLDI="}))) {
            consoleSender.sendMessage((String) decrypt(new Object[]{tableHolder, 12, "JARsAUloCfplz57xtsQQvExXvmdOhjQlfUEYQY51Uuk="}) + pluginName + (String) decrypt(new Object[]{tableHolder, 13, "fjTVJ3ue5/E2X5/UMAMpc2b7z11LX/r4VrFRCTn1uJE="}) + tag + (String) decrypt(new Object[]{tableHolder, 14, "UIj42TK8N+fu5XAXjFRUT/0GY2ThheyfknWn0YDkyiTKc/A5eZ7+yicr0L4LGAM/TGKFa48Kwp+icVa4xfOW5TcIr0r8te3e2Vle3fZvd7pR44hiJAGHeSuJotQ1+CnFesINR+Htj4BoowMi3XpGDTcHF4QvXcTaJjXOvVtv0g8="}) + (String) decrypt(new Object[]{tableHolder, 15, "izrnDJHH+wk3jwEybUh8FIz8jbOiQ30ntVKCjBjolO8fJ1Kji3+G5wqSFx/WM+gScc6dnIDZEDTyM+LdrjRRZQ=="}));
        }
    }

    @Override
    public void warn(String message) {
        consoleSender.sendMessage((String) decrypt(new Object[]{tableHolder, 16, "XrqN4zfV0bGvhVRS0pk9sg0zZPJwFKtfFIzxtQ9p4gA="}) + pluginName + (String) decrypt(new Object[]{tableHolder, 17, "65y1hNY/CJ64/c8bzV1Sh/mXjk/w4q/BmyWaK2zWGhA="}) + tag + (String) decrypt(new Object[]{tableHolder, 18, "1MUaN8XNNBviRBhvv1duyPbXDviDXtBCu8SGmLkwwYk="}) + message);
    }

    @Override
    public void debug(String message) {
        // The flag is checked on every call, so setDebug takes effect from the next message.
        if (debugEnabled)
            consoleSender.sendMessage((String) decrypt(new Object[]{tableHolder, 19, "knWhtwQJUDP4P+onQLmPGNV/Gad7f10Of48R0syDvnk="}) + pluginName + (String) decrypt(new Object[]{tableHolder, 20, "9RfV/iFFbqp6iOms6kq0vpMUNX98pYBVaJaw6lHqfPg="}) + tag + (String) decrypt(new Object[]{tableHolder, 21, "s15z5ByaK4oPnXLoYxGA0JHrYN5sm5PYr2Y2uUM6FvY="}) + message);
    }

    /**
     * Derived once from the password and salt, then reused for every index. It is typed Object and
     * cast to SecretKey where it is used.
     */
    private static Object aesKey;
    /**
     * cache holds one decoded string per index. tableHolder keeps the table created by the first
     * decrypt call.
     */
    private static Object[] cache, tableHolder;

    /**
     * Expects arguments as {table, index, Base64 text}. On a cache hit the text is never read, so
     * each index must stay tied to one ciphertext. Any failure, such as an index outside 0 to 21
     * or bad padding, is rethrown unchanged through sneakyThrow.
     */
    public static Object decrypt(Object[] arguments) {
        try {
            int i = (int) arguments[1];
            String data = (String) arguments[2];
            Object tbl = arguments[0];
            // Sized 22 to match indices 0 to 21 used by the logging methods.
            cache = cache != null ? cache : new Object[22];
            if (cache[i] == null) {
                Object[] table = (Object[]) tbl;
                if (table == null) {
                    table = new Object[1];
                    tableHolder = table;
                    // placeholder for the first part of the key password
                    table[0] = new byte[16];
                }
                byte[] passwordStart = (byte[]) table[0];
                if (aesKey == null) {
                    // placeholder for the second part of the key password
                    byte[] passwordEnd = new byte[32];
                    // Joins the 16-byte start and 32-byte end into one 48-byte array, start first,
                    // which is then read as UTF-8 text for PBEKeySpec.
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // placeholder salt
                    byte[] salt = new byte[16];
                    // Runs 26 PBKDF2 iterations with a 256-bit output, giving an AES-256 key.
                    KeySpec spec = new PBEKeySpec(new String(password, StandardCharsets.UTF_8).toCharArray(), salt, 26, 256);
                    aesKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
                }

                byte[] dataArray = Base64.getDecoder().decode(data);
                // In each decoded blob the first 16 bytes are the CBC IV and the rest is
                // ciphertext. A blob under 16 bytes fails at the next line, because the start
                // index there exceeds the end.
                byte[] iv = Arrays.copyOfRange(dataArray, 0, 16);
                byte[] encryptedData = Arrays.copyOfRange(dataArray, 16, dataArray.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) aesKey, new IvParameterSpec(iv));
                // PKCS5 padding is stripped, and the plaintext is read as UTF-8 and cached, so the
                // cipher runs once per index.
                cache[i] = new String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8);
            }
            return cache[i];
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
