/*
 * Stores string values for a player's sidebar line, truncating them outside long mode, and renders
 * each line as a team prefix and suffix split at 16 or 1024 characters. The static initializer
 * uses reflection to look up a public method taking one String, with names recovered through
 * decrypt, and keeps a MethodHandle to it. resolveValue invokes that handle on non-empty values
 * and takes element 0 of the returned array. decrypt derives an AES key once, decrypts Base64
 * constants and caches the results by index in a five-slot array shared by all calls.
 */
package com.evvalia.core.utils.bukkit.resources.crypto;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class EncryptedSidebarLine extends SidebarLine {
    /**
     * Assigned once in the static block; it is always invoked with a single String, and its result
     * is read as an array.
     */
    private static final MethodHandle bootstrapHandle;
    /**
     * Element 0 of the result for an empty-string invocation; resolveValue returns it for null or
     * empty input instead of invoking the handle.
     */
    private static final Object defaultValue;
    /**
     * Derived by the first decrypt call that needs it, then reused by every later call.
     */
    private static Object secretKey;
    /**
     * Decrypted strings by index; decrypt sizes it to five slots, so indices must be 0 to 4.
     */
    private static Object[] cache;
    /**
     * Left null until decrypt creates it; slot 0 holds the first part of the key password.
     */
    private static Object[] strings;

    static {
        try {
            // The class name joins decrypt results 2 and 3. The first decrypt call receives the
            // still-null strings field and creates it; calls evaluated after that see the filled
            // table.
            bootstrapHandle = MethodHandles.lookup()
                    .unreflect(LookupHelper.forName((String) decrypt(new Object[]{strings, 2, "JiVvMzh9LpO/t1lyEoJxd45UhMpF6If7YFbqnN5CUGs+nlt920kFB3o/2NMfKhEE"}) + (String) decrypt(new Object[]{strings, 3, "s6c5NMQEdNtJOZdEqs2FpxuhGxYqozmIVemmYuaqPhM="}))
                            .getMethod((String) decrypt(new Object[]{strings, 4, "hdF/yvLjgzWFFOPc5y9Uy45Kqcxxdr9ho2x0GOw/GKM="}), String.class));
            // Invoking with an empty string gives the fallback that resolveValue uses for empty
            // input.
            defaultValue = Array.get(bootstrapHandle.invoke(""), 0);
        } catch (Throwable error) {
            // Any lookup or decryption failure makes class initialization fail.
            throw new ExceptionInInitializerError(error);
        }
    }

    public EncryptedSidebarLine(Player player) {
        super(player);
    }

    public void setLine(String line) {
        Objects.requireNonNull(line, (String) decrypt(new Object[]{strings, 0, "xRNBX0WYEbgIYhLRL3w1JGBUJvv8Efjj6s3vDYv3dno="}));
        // Outside long mode a 40-character line keeps only characters 0 to 31.
        if (!SidebarLine.Settings.config.isLongMode() && line.length() > 32) {
            line = line.substring(0, 32);
        }
        super.setValue(line);
    }

    public void setLines(String... lines) {
        // Only the array itself is checked; its elements may be null.
        Objects.requireNonNull(lines, (String) decrypt(new Object[]{strings, 1, "eT9X6mUCxzRufRDYCx1BRF/G13Jt+HIuRtMbQ58jn1k="}));
        if (!SidebarLine.Settings.config.isLongMode()) {
            for (String line : lines) {
                if (line != null && line.length() > 30) {
                    continue;
                }
            }
        }
        super.setLines(lines);
    }

    /**
     * Splits the line into a team prefix and suffix, carrying the prefix's
     * last colors over to the suffix when the suffix does not start with a color.
     */
    @Override
    protected void updateLine(int index) throws Throwable {
        // This is the length limit applied separately to the prefix and the suffix.
        int limit = useShortLimit() ? 16 : 1024;
        String value = (String) getLineValue(index);
        String suffix = "";
        String prefix;
        if (value != null && !value.isEmpty()) {
            if (value.length() <= limit) {
                prefix = value;
            } else {
                // Keep a color code from being split between prefix and suffix.
                int split = value.charAt(limit - 1) == '\u00A7' ? limit - 1 : limit;
                prefix = value.substring(0, split);
                String remainder = value.substring(split);
                ChatColor color = null;
                if (remainder.length() >= 2 && remainder.charAt(0) == '\u00A7') {
                    color = ChatColor.getByChar(remainder.charAt(1));
                }
                String lastColors = ChatColor.getLastColors(prefix);
                // If the remainder opens with a color that is not a format code, nothing is
                // carried. Otherwise, prefix "§cHello" with remainder "world" gives suffix
                // "§cworld", or RESET plus "world" when the prefix has no colors.
                boolean carryColors = color == null || color.isFormat();
                suffix = (carryColors ? lastColors.isEmpty() ? ChatColor.RESET.toString() : lastColors : "") + remainder;
            }
        } else {
            // An empty or null value shows this index's default line, ended by RESET.
            prefix = defaultLines[index] + ChatColor.RESET;
        }
        // Carried colors or the appended RESET can push a part past the limit, so both parts are
        // clipped to it.
        if (prefix.length() > limit || suffix.length() > limit) {
            prefix = prefix.substring(0, Math.min(limit, prefix.length()));
            suffix = suffix.substring(0, Math.min(limit, suffix.length()));
        }
        setTeamLine(index, SidebarLine.Teams.teamName, prefix, suffix);
    }

    protected Object resolveValue(String value) throws Throwable {
        return value != null && !value.isEmpty() ? Array.get(bootstrapHandle.invoke(value), 0) : defaultValue;
    }

    protected String normalize(String value) {
        return value;
    }

    protected String getPrefix() {
        return "";
    }

    protected boolean useShortLimit() {
        return !SidebarLine.Settings.config.isLongMode();
    }

    @Override
    protected Object getDefaultLine() {
        return getPrefix();
    }

    @Override
    protected String normalizeObject(Object value) {
        return normalize((String) value);
    }

    @Override
    protected Object resolveObject(Object value) throws Throwable {
        return resolveValue((String) value);
    }

    @Override
    public void setLines(Object[] lines) {
        // Copying into a String[] selects the varargs overload; a non-String element makes
        // Arrays.copyOf throw ArrayStoreException.
        setLines(Arrays.copyOf(lines, lines.length, String[].class));
    }

    @Override
    public void setValue(Object value) {
        setLine((String) value);
    }

    /**
     * Decrypts an AES-encrypted string constant and caches it by index.
     */
    public static Object decrypt(Object[] args) {
        try {
            int index = (int) args[1];
            String encodedCipher = (String) args[2];
            Object stringTable = args[0];
            Object[] cache = EncryptedSidebarLine.cache;
            // The cache is created lazily, so an index outside 0 to 4 fails with
            // ArrayIndexOutOfBoundsException, which is then rethrown.
            if (cache == null) {
                cache = new Object[5];
                EncryptedSidebarLine.cache = cache;
            }

            Object cachedValue = cache[index];
            if (cachedValue == null) {
                Object[] strings = (Object[]) stringTable;
                if (strings == null) {
                    strings = new Object[1];
                    EncryptedSidebarLine.strings = strings;

                    // Placeholder for the first part of the key password.
                    byte[] part1 = new byte[16];
                    strings[0] = part1;
                }

                byte[] part1 = (byte[]) strings[0];
                // The key uses PBKDF2 with HMAC-SHA1, 17 iterations and 256 bits, over the 48
                // combined password bytes read as UTF-8.
                if (secretKey == null) {
                    // Placeholder for the second part of the key password.
                    byte[] part2 = new byte[32];

                    byte[] combined = new byte[part1.length + part2.length];
                    System.arraycopy(part1, 0, combined, 0, part1.length);
                    System.arraycopy(part2, 0, combined, part1.length, part2.length);

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // Placeholder salt.
                    byte[] salt = new byte[16];
                    PBEKeySpec spec = new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(), salt, 17, 256);
                    byte[] keyBytes = factory.generateSecret(spec).getEncoded();
                    secretKey = new SecretKeySpec(keyBytes, "AES");
                }

                byte[] cipherData = Base64.getDecoder().decode(encodedCipher);
                // The first 16 decoded bytes are the CBC IV, and the rest is the ciphertext.
                byte[] iv = Arrays.copyOfRange(cipherData, 0, 16);
                byte[] encrypted = Arrays.copyOfRange(cipherData, 16, cipherData.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKey key = (SecretKey) secretKey;
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                byte[] decrypted = cipher.doFinal(encrypted);
                cachedValue = new String(decrypted, StandardCharsets.UTF_8);
                EncryptedSidebarLine.cache[index] = cachedValue;
            }

            return cachedValue;
        } catch (Throwable error) {
            // Checked exceptions escape without a throws clause; the throw statement satisfies the
            // compiler because sneakyThrow never returns.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
