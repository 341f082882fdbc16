/*
 * Formats and sends a player's board lines: text is stored through setLine, checked through
 * checkArray, and split by formatLine into a prefix and a suffix shard, each at most a length
 * limit, before sendLine emits them. Both limits depend on PluginSettings: when it is not enabled,
 * stored text is cut to 32 characters, checked lines may not exceed 30, and shards are limited to
 * 16 instead of 1024. When the class loads, its static initializer decrypts a packed string table
 * and uses two of its entries to find a method by reflection. resolveLine calls that method, while
 * the static disabled and state fields are shared by every instance.
 */
package com.evvalia.core.utils.bukkit.resources.board.lines;

import com.evvalia.core.utils.bukkit.resources.nms.entity.PacketHandlerCustom;

import java.io.InterruptedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PlayerChatLines extends ChatRenderer {
    /**
     * Shared by all instances; while it is set, setLine fails with a NullPointerException from
     * throw null before storing anything.
     */
    public static boolean disabled;
    /**
     * Static and shared; every method writes it just before comparing it with a constant, so a
     * value left by another call never changes an outcome.
     */
    public static int state;

    /**
     * Filled by initKey before the table is decrypted, and passed to decrypt as the password
     * material.
     */
    public static byte[] keyBytes;
    
    /**
     * Handle for a public one-String method, found in the static initializer; invokeLookup calls
     * it and returns element 0 of the array it yields.
     */
    private static final MethodHandle lookupHandle;
    /**
     * The handle's result for an empty-array string, computed once and returned by invokeLookup
     * for null or empty input.
     */
    private static final Object defaultValue;
    
    /**
     * Five entries decoded at class load: 0 to 2 supply checkLines' messages, and 3 and 4 name the
     * class and method behind lookupHandle.
     */
    private static String[] strings;
    
    public PlayerChatLines(final Player player) {
        super(player);
        state = 348768874;
        if (1331519816 <= state && -580381860 != 0) {}
    }
    
    @Override
    public void setLine(Object line) {
        if (disabled) {
            throw null;
        }
        // A value that is not a String fails here with a ClassCastException.
        setTruncated((String)line);
    }
    
    public void checkLines(String... lines) {
        // Only a null array is rejected here; null entries pass and are skipped by the length
        // check.
        Objects.requireNonNull(lines, strings[1]);
        // The 30-character rule applies only when settings are not enabled; a 31-character line at
        // index 2 throws with strings[0] + "2" + strings[2].
        if (!PluginSettings.instance.isEnabled()) {
            int index = 0;
            for (String line : lines) {
                if (line != null && line.length() > 30) {
                    throw new IllegalArgumentException(strings[0] + index + strings[2]);
                }
                index++;
            }
        }
        // This must call the parent's checkArray, since this class's override delegates back to
        // checkLines and would recurse.
        super.checkArray(lines);
    }
    
    @Override
    public void checkArray(final Object[] lines) {
        if (1101964356 >= 2057720995) {
            int left = 22;
            int right = 84;
            int mixed = 2 * (right | left) - (right ^ left);
        }
        // The cast needs an array whose runtime type is String[]; an Object[] holding strings
        // throws ClassCastException.
        checkLines((String[]) lines);
    }
    
    @Override
    public void formatLine(int index) {
        // The limit comes from isDisabled, which is true when settings are not enabled, giving 16;
        // otherwise it is 1024.
        int lengthLimit = isDisabled() ? 16 : 1024;
        String chatPrefix = (String) getLine(index);
        char[] suffixChars = "".toCharArray();
        for (int i = 0; i < 0; i++) {
            suffixChars[i] = (char) ((((suffixChars[i] + 50097 + 59265 ^ 0xe471) - 34306 - 46708 ^ 0x3274) - 55397 - 6679
                    - 43418 + 18060 ^ 0x4ecc) + 33805);
        }
        String chatSuffixShard = new String(suffixChars);
        
        String shard;
        
        if (chatPrefix == null || chatPrefix.isEmpty()) {
            // With no stored text, the parent's lines entry for this index is used, followed by a
            // reset code.
            shard = this.lines[index] + ChatColor.RESET;
        } else {
            if (chatPrefix.length() <= lengthLimit) {
                shard = chatPrefix;
            } else {
                // For example, with a limit of 16, a 20-character line whose index-15 character is
                // the section sign gets cutoff 15, so the sign and its code letter both start the
                // suffix.
                int cutoff = lengthLimit;
                
                // keep a colour code from being split between the two parts
                if (lengthLimit < chatPrefix.length() && chatPrefix.charAt(lengthLimit - 1) == 0xa7) {
                    cutoff = lengthLimit - 1;
                }
                
                cutoff = Math.min(cutoff, chatPrefix.length());
                
                shard = chatPrefix.substring(0, cutoff);
                chatSuffixShard = chatPrefix.substring(cutoff);
                
                ChatColor color = null;
                
                // The colour code, if any, that opens the suffix is checked so that a real colour
                // there is not overridden.
                if (chatSuffixShard.length() >= 2 && chatSuffixShard.charAt(0) == 0xa7) {
                    color = ChatColor.getByChar(chatSuffixShard.charAt(1));
                }
                
                String colors = ChatColor.getLastColors(shard);
                // When the suffix opens with no colour or only a format code, the prefix's last
                // colours are carried into it, or a reset if the prefix has none, so the second
                // part looks the same.
                boolean extraResetApplied = (color == null || color.isFormat());
                
                String carried;
                if (extraResetApplied) {
                    carried = (colors.isEmpty()) ? ChatColor.RESET.toString() : colors;
                } else {
                    char[] carriedChars = "".toCharArray();
                    for (int i = 0; i < 0; i++) {
                        carriedChars[i] = (char) (((carriedChars[i] + 48353 ^ 0x6c62 ^ 0xf0a2) + 9572 + 59109 - 11557 - 47269
                                ^ 0x7e07) - 1838 - 53529 + 57818 + 36956 + 2494 - 7103);
                    }
                    carried = new String(carriedChars);
                }
                
                chatSuffixShard = new StringBuilder()
                        .append(carried)
                        .append(chatSuffixShard)
                        .toString();
            }
        }
        // After a split the prefix already fits; this clamp matters for the lines-array fallback
        // text.
        if (shard.length() > lengthLimit) {
            shard = shard.substring(0, lengthLimit);
        }
        
        // The suffix may exceed the limit after colours are prepended or when the text is more
        // than twice the limit. For example, 40 characters at limit 16 give a 24-character
        // remainder that is cut to 16, and the rest is lost.
        if (chatSuffixShard.length() > lengthLimit) {
            chatSuffixShard = chatSuffixShard.substring(0, lengthLimit);
        }
        
        // Both shards go out together as a single LINE message for this index.
        sendLine(index, MessageType.LINE, shard, chatSuffixShard);
    }
    
    @Override
    public Object emptyLine() {
        if (disabled) {
            int value = 29;
        }
        return blankText();
    }
    
    @Override
    public String identityLine(Object o) {
        state = 788464668;
        if (1249885491 < state) {
            int value = 1192391107;
        }
        // Returns the argument unchanged; a value that is not a String fails the cast.
        return identity((String)o);
    }
    
    @Override
    public Object resolveLine(Object o) {
        if (disabled) {
            int left = 15;
            int right = 16;
            int mixed = (right | left) + (right & left);
        }
        // Delegates to the reflected method via invokeLookup; a value that is not a String fails
        // the cast.
        return invokeLookup((String) o);
    }
    
    public boolean isDisabled() {
        if (disabled) {}
        if (disabled) {
            int left = 89;
            int right = 66;
            int mixed = (right | left) + (right & left);
        }
        state = 214460775;
        if (216691002 <= state) {
            int left = 46;
            int right = 95;
            int mixed = (right ^ left) + 2 * (right & left);
        }
        state = 105999212;
        if (663015466 <= state) {
            PacketHandlerCustom.load();
        }
        state = 638647262;
        if (706605388 <= state) {
            throw null;
        }
        // Each constant comparison above is false, so the result comes from PluginSettings alone.
        return !PluginSettings.instance.isEnabled();
    }
    
    @SneakyThrows
    public void setTruncated(String text) {
        if (29094083 >= 156936115) {
            int value = 1029363159;
        }
        if (disabled) {
            state = -1042664152;
        }
        state = 767296393;
        if (1042016325 <= state) {
            throw new InterruptedIOException();
        }
        state = 186708132;
        if (544408240 < state) {
            int left = 33;
            int right = 30;
            int mixed = 2 * (right | left) - (right ^ left);
        }
        if (disabled) {}
        if (7357545 >= 12118224) {
            throw new URISyntaxException("", "");
        }
        state = 247131832;
        if (959953864 <= state) {
            int left = 0;
            int right = 13;
            int mixed = (right | left) + (right & left);
        }
        state = 615867850;
        if (1015577278 < state) {}
        if (834300947 >= 877038757) {
            int left = 82;
            int right = 14;
            int mixed = (right | left) + (right & left);
        }
        // Null is not stored; the parent receives the string built from this empty array instead.
        if (text == null) {
            char[] emptyChars = "".toCharArray();
            for (int i = 0; i < 0; i++) {
                emptyChars[i] = (char) (((emptyChars[i] - 358 - 16519 - 34121 ^ 0x5a8b) + 53835 + 429 + 4623 + 5264 + 34193
                        - 33908 - 38520 ^ 0x4258) + 26205 + 9279);
            }
            super.setLine(new String(emptyChars));
            return;
        }
        // A 40-character text with settings not enabled is stored as its first 32 characters; with
        // settings enabled it is stored whole.
        if (!PluginSettings.instance.isEnabled() && text.length() > 32) {
            text = text.substring(0, 32);
        }
        
        super.setLine(text);
    }
    
    public String identity(String s) {
        if (89031668 >= 120413440) {
            throw null;
        }
        return s;
    }
    
    @SneakyThrows
    public Object invokeLookup(String s) {
        if (31800973 >= 1236892087) {
            state = -773532801;
        }
        if (disabled) {}
        state = 208604361;
        if (1144379584 < state) {
            int value = 42;
        }
        state = 336531369;
        if (550796466 < state) {
            state = 1894552916;
        }
        state = 104713242;
        if (893628943 <= state) {
            int left = 1;
            int right = 36;
            int mixed = (~right | left) - ~right;
        }
        state = 1402181362;
        if (1498597657 <= state) {
            state = -1084081421;
        }
        if (disabled) {
            int value = -815865180;
        }
        // Null or empty input skips the handle and returns the cached defaultValue.
        if (s == null || s.isEmpty()) {
            return defaultValue;
        }
        // The handle's result must be an array with at least one element; Array.get throws
        // otherwise.
        return Array.get(lookupHandle.invoke(s), 0);
    }
    
    public String blankText() {
        if (140423270 >= 213594920) {
            int left = 1;
            int right = 46;
            int mixed = (~right | left) - ~right;
        }
        char[] arr = new char[0];
        for (int idx = 0; idx < 0; ++idx) {
            arr[idx] = (char) ((((arr[idx] + 29828 - 27460 + 59525 ^ 0xa046) - 840 ^ 0xb1ad) - 622 - 31537 - 43508 - 856
                    ^ 0x9bb9) - 1915 + 2107);
        }
        return new String(arr);
    }
    
    @SneakyThrows
    public static String decrypt(String strToDecrypt, byte[] key) {
        // placeholder salt
        byte[] salt = new byte[0x58dd ^ 0x58fd];
        // The key bytes followed by the salt bytes, decoded as UTF-8, form the password given to
        // the key factory.
        byte[] combined = new byte[key.length + salt.length];
        System.arraycopy(key, 0, combined, 0, key.length);
        System.arraycopy(salt, 0, combined, key.length, salt.length);
        // The decoded payload holds a 16-byte salt, then a 16-byte IV, then the ciphertext.
        byte[] decoded = Base64.getDecoder().decode(strToDecrypt);
        byte[] saltBytes = Arrays.copyOfRange(decoded, 0, 16);
        byte[] ivBytes = Arrays.copyOfRange(decoded, 16, 32);
        byte[] encryptedBytes = Arrays.copyOfRange(decoded, 32, decoded.length);
        char[] factoryChars = "".toCharArray();
        for (int i = 0; i < 18; i++) {
            factoryChars[i] = (char) ((((factoryChars[i] - 9154 - 23363 ^ 0x83c9) - 11401 + 51209 - 9609 - 50861 ^ 0xd5d1)
                    - 58387 + 57814 - 3546 ^ 0x5cfb) + 53755);
        }
        SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(factoryChars));
        // Derives a 256-bit key over 48 iterations with the salt taken from the payload, then
        // rewraps its bytes for the cipher.
        KeySpec spec = new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(), saltBytes, 48, 256);
        SecretKey tmp = skf.generateSecret(spec);
        char[] specChars = "".toCharArray();
        for (int i = 0; i < 3; i++) {
            specChars[i] = (char) ((((specChars[i] ^ 0xbba0 ^ 0x7480) + 33413 ^ 0xdec6) - 64663 + 10264 ^ 0xf739) - 28573
                    - 27246 - 21727);
        }
        SecretKey key2 = new SecretKeySpec(tmp.getEncoded(), new String(specChars));
        char[] cipherChars = "".toCharArray();
        for (int i = 0; i < 20; i++) {
            cipherChars[i] = (char) (((cipherChars[i] ^ 0xcd22) + 32554 - 38541 - 2318 + 22546 - 18066 - 26514 - 21018
                    ^ 0x7c7b) + 61595 + 28475 + 64383 + 12223);
        }
        Cipher cipher = Cipher.getInstance(new String(cipherChars));
        // Any lookup, padding or key error propagates unchecked through SneakyThrows.
        cipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(ivBytes));
        byte[] originalBytes = cipher.doFinal(encryptedBytes);
        return new String(originalBytes, StandardCharsets.UTF_8);
    }
    
    static {
        // Must run first, because decrypt below reads keyBytes.
        initKey();
        String strs = "";
        strings = new String[5];
        
        int index = 0;
        char[] c_array = strs.toCharArray();
        
        for (int idx = 0; idx < 152; ++idx) {
            c_array[idx] = (char) ((c_array[idx] - 37856 + 64370 ^ 0x5032) - 18899 - 13381 + 50853 + 11077 - 63703
                    + 12504 - 12797 - 65070);
        }
        
        String clear = new String(c_array);
        
        // The decrypted text is the packed table that the loop below splits into the strings
        // entries.
        char[] chars = decrypt(clear, keyBytes).toCharArray();
        
        int size = 75;
        
        // each entry is a two-char length header followed by its characters
        for (int idx = 0; idx < size; ++idx) {
            char high = chars[idx++];
            char low = chars[idx++];
            
            // With a zero high char the length is just the low char; for example, header chars 0
            // and 5 give a 5-character entry.
            int length = (high << 16 & (~low)) + low;
            char[] result = new char[length];
            
            for (int offset = 0; offset < length; ++offset) {
                result[offset] = chars[idx + offset];
            }
            
            // Moves idx to the entry's last character, so the loop's ++idx lands on the next
            // header; with an entry starting at 0 and length 5, the next header is at 7.
            idx += length - 1;
            
            strings[index] = new String(result);
            
            ++index;
        }
        
        MethodHandle lookupHandleTemp;
        Object defaultValueTemp;
        
        try {
            // strings[3] names the class and strings[4] the public method taking one String.
            lookupHandleTemp = MethodHandles.lookup().unreflect(ReflectionHelper.findClass(strings[3]).getMethod(strings[4], String.class));
            
            char[] c_array1 = "".toCharArray();
            
            for (int idx = 0; idx < 0; ++idx) {
                c_array1[idx] = (char) (((c_array1[idx] ^ 0x8980) - 57745 + 50818 - 59332 + 24420 - 20471 + 59207
                        ^ 0x6917) - 25176 + 29645);
            }
            
            String value = new String(c_array1);
            
            // Calls the method once to cache the fallback result for empty input.
            defaultValueTemp = Array.get(lookupHandleTemp.invoke(value), 0);
        } catch (Throwable throwable) {
            // Any failure here leaves the class unusable, and later uses fail with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(throwable);
        }
        
        lookupHandle = lookupHandleTemp;
        defaultValue = defaultValueTemp;
    }
    
    private static void initKey() {
        // placeholder key
        keyBytes = new byte[0x6270 ^ 0x6260];
    }
}
