package com.evvalia.core.utils.bootstrap;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Generated;

public class PluginInfo2 {

    private static String[] strings;

    public static byte[] baseKey;

    private String author, description, name, version;

    static {
        initKey();
        strings = new String[12];
        int index = 0;
        char[] encoded = ""
                .toCharArray();
        for (int i = 0; i < 236; i++) {
            encoded[i] = (char) (((encoded[i] ^ 0xc0a1 ^ 0x4fc3) + 5284 - 36164 - 36587 - 56716 ^ 0x910d) - 10640 + 40082
                    + 26197 - 22389 + 1817 ^ 0x731e);
        }
        // The decrypted table holds each string as a two-char length followed by its chars.
        char[] table = decrypt(new String(encoded), baseKey).toCharArray();
        int tableLength = 129;
        int length;
        int position;
        for (int offset = 0; offset < tableLength; offset = (position ^ length) + 2 * (position & length)) {
            char high = table[offset++];
            char low = table[offset++];
            int size = (high << 16 & ~low) + low;
            char[] chars = new char[size];
            for (int i = 0; i < size; i++) {
                int charIndex = i;
                int start = offset;
                chars[i] = table[(start | charIndex) + (start & charIndex)];
            }
            strings[index++] = new String(chars);
            length = size;
            position = offset;
        }
    }

    @Generated
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[2]).append(author).append('\'').append(strings[1]).append(name).append('\'')
                .append(strings[11]).append(description).append('\'').append(strings[6]).append(version).append('\'').append('}').toString();
    }

    @Generated
    public String getAuthor() {
        return author;
    }

    @Generated
    public String getVersion() {
        return version;
    }

    @Generated
    public void setDescription(String description) {
        this.description = description;
    }

    @Generated
    public String getName() {
        return name;
    }

    @Generated
    public String getDescription() {
        return description;
    }

    @Generated
    public void setVersion(String version) {
        this.version = version;
    }

    @Generated
    public void setAuthor(String author) {
        this.author = author;
    }

    private static void initKey() {
        // placeholder key material
        baseKey = new byte[16];
    }

    public static String decrypt(String str, byte[] secretKey) {
        try {
            // placeholder key material
            byte[] additionalBytes = new byte[32];
            byte[] combinedKey = new byte[secretKey.length + additionalBytes.length];
            System.arraycopy(secretKey, 0, combinedKey, 0, secretKey.length);
            System.arraycopy(additionalBytes, 0, combinedKey, secretKey.length, additionalBytes.length);
            byte[] encryptedData = Base64.getDecoder().decode(str);
            byte[] salt = Arrays.copyOfRange(encryptedData, 0, 16);
            byte[] iv = Arrays.copyOfRange(encryptedData, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(encryptedData, 32, encryptedData.length);
            char[] factoryAlgorithm = ""
                    .toCharArray();
            for (int i = 0; i < 18; i++) {
                factoryAlgorithm[i] = (char) ((factoryAlgorithm[i] + 3760 + 48803 + 30532 ^ 0xec25 ^ 0x4b96) - 1238 + 54519 + 10264 + 26473 + 20858
                        - 51981);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryAlgorithm));
            PBEKeySpec spec = new PBEKeySpec(new String(combinedKey, StandardCharsets.UTF_8).toCharArray(), salt, 50, 256);
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            char[] keyAlgorithm = "".toCharArray();
            for (int i = 0; i < 3; i++) {
                keyAlgorithm[i] = (char) ((((keyAlgorithm[i] ^ 0x4b03 ^ 0xe565) - 28394 + 31980 - 58028 ^ 0x62ed) - 58864 ^ 0x94b3
                        ^ 0x4d76) + 15990 - 24439 - 25401 + 49242 + 41437 - 7197 ^ 0x365e ^ 0x815f);
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, new String(keyAlgorithm));
            char[] transformation = ""
                    .toCharArray();
            for (int i = 0; i < 20; i++) {
                transformation[i] = (char) (((((transformation[i] ^ 0xa8a7) - 32972 ^ 0x950d) + 37039 - 62223 - 35473 + 43729 - 9141 ^ 0x9357)
                        + 39640 ^ 0x26b8 ^ 0xc7d9) - 24926 ^ 0x9ade);
            }
            Cipher cipher = Cipher.getInstance(new String(transformation));
            cipher.init(2, secretKeySpec, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(cipherText);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static PluginInfo2 fromJson(JsonObject json) {
        PluginInfo2 info = new PluginInfo2();

        info.setAuthor(json.get(strings[3]).getAsString());
        info.setName(json.get(strings[10]).getAsString());
        info.setDescription(json.get(strings[8]).getAsString());
        if (json.has(strings[0]) && json.get(strings[5]).isJsonObject()) {
            JsonObject libraries = json.getAsJsonObject(strings[9]);
            if (libraries.has(strings[7])) {
                info.setVersion(libraries.get(strings[4]).getAsString());
            }
        }

        return info;
    }

    // Rethrows any throwable without wrapping it or declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
