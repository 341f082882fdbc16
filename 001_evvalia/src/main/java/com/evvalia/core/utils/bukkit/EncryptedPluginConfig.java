/*
 * Wraps one YAML file's configuration for a plugin loader. Typed reads and writes go straight to
 * the underlying YamlConfiguration, and every write saves the whole file again. String and
 * string-list reads add a fallback: a missing value, or any exception, logs a severe message
 * naming the key and file and returns the inherited custom error message with the key put in.
 * Every text literal in those paths and in reload comes from the static decrypt method. It derives
 * one AES key lazily and keeps each decrypted literal in a shared static cache, so only the first
 * use of each index does cipher work.
 */
package com.evvalia.core.utils.bukkit;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPluginConfig extends PluginConfig<PluginLoader<?>> {
    /**
     * One slot per literal index used in this class, 0 through 33. It is created on the first
     * decrypt call and shared by all instances, so each literal is decrypted once and then served
     * from here.
     */
    private static Object[] stringCache;
    /**
     * Starts null. Call sites pass this field as args[0], and the first decrypt call fills it with
     * a one-element array holding the first password part, so later calls pass the filled array.
     */
    private static Object[] keyMaterial;
    /**
     * The derived AES key, built on the first cache miss and reused for every later literal.
     */
    private static Object secretKey;
    /**
     * Kept so the string read paths can reach the loader's logging provider.
     */
    private final PluginLoader<?> pluginLoader;

    public EncryptedPluginConfig(PluginLoader<?> pluginLoader, File file, YamlConfiguration config) {
        super(pluginLoader, file, config);
        this.pluginLoader = pluginLoader;
    }

    /**
     * The section is created in memory first. The return value is save's result, so false means
     * the section exists in memory but not on disk.
     */
    public boolean createSection(String name) {
        this.getRawConfig().createSection(name);
        return this.save();
    }

    /**
     * Each call rewrites the whole file, so setting ten keys costs ten full writes.
     */
    @Override
    public boolean set(String key, Object value) {
        this.getRawConfig().set(key, value);
        return this.save();
    }

    @Override
    public boolean contains(String key) {
        return this.getRawConfig().contains(key);
    }

    public Object get(String key) {
        return this.getRawConfig().get(key);
    }

    @Override
    public int getInt(String key) {
        return this.getRawConfig().getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return this.getRawConfig().getInt(key, defaultValue);
    }

    public double getDouble(String key) {
        return this.getRawConfig().getDouble(key);
    }

    public double getDouble(String key, double defaultValue) {
        return this.getRawConfig().getDouble(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        try {
            String string = this.getRawConfig().getString(key);
            // A null value and a value equal to a stored marker string, ignoring case, are both
            // treated as missing.
            if (string == null || string.equalsIgnoreCase((String) decrypt(new Object[]{keyMaterial, 0, "+Oy32biQnFDsmE2/IfoDYXan4tPhyItZ9G0cB4CLJmA="}))) {
                this.pluginLoader.getLoggingProvider((String) decrypt(new Object[]{keyMaterial, 1, "7EyBwOMBtstWudiYw7Dq/TkKbjGUMb8FTuGGdnKzhTFj6rf4R/arYn7B1PjgVujS"})  + (String) decrypt(new Object[]{keyMaterial, 2, "BHR0gNVCaPq+0Ipb4v49bEO2kQ8bhI3vys4IwENPpXI="})).severe((String) decrypt(new Object[]{keyMaterial, 3, "ZevdWyqIxSXregxgFz30aWN/5nahTy/D+nwwD6z9D7OALhUWVdXMG+93SRxPsXan"})  + (String) decrypt(new Object[]{keyMaterial, 4, "+MxfgS+PxeEgjdokNmZwRXtkJSIXKpYG94tkKhD9x5E="})  + key + (String) decrypt(new Object[]{keyMaterial, 5, "z+K8CuTVJAPcvaZy0KdgnGnjCQ36rLtk0FP4jv3WmhI="})  + this.getFile().getName());
                // Callers get the custom error message with its token replaced by the key, never
                // null.
                return this.getCustomErrorMessage().replace((String) decrypt(new Object[]{keyMaterial, 6, "CJSyg8XOsOWgjjfpmRmyNrywvmG2XzmFSzeHM7NqW0U="}), key);
            }

            // Hex colour codes are applied first, then three fixed substitutions run in order. A
            // later replacement also sees text produced by an earlier one.
            return StringUtils.applyHex(string).replace((String) decrypt(new Object[]{keyMaterial, 7, "u2GG93pUfXEI3RBt+DRC30i1LEWsoxwhP+3DAZXkEWA="}), (String) decrypt(new Object[]{keyMaterial, 8, "0Y4OX+kiHU2mOUu9elZ7eqf69QqbpFq+FdquhrkYCrc="})).replace((String) decrypt(new Object[]{keyMaterial, 9, "5Za2IEFI2KSbgWLHKjVm6QtFJhuUvx2RtYEd5i0Mueg="}), (String) decrypt(new Object[]{keyMaterial, 10, "IkYBjdEubBHU/CWf0PkU/OmqoZ85XNYtZ4ZHQIILizo="})).replace((String) decrypt(new Object[]{keyMaterial, 11, "vIGi8xcPFSpm+anRH6W0vN1pZrdiYO+HQ379b61AnzU="}), (String) decrypt(new Object[]{keyMaterial, 12, "UryTnhm4qOrlIrCt/7yV5SLsRJXbzTQkge5bTBIDxSA="}));
        } catch (Exception e) {
            // Any exception lands here, including one thrown by decrypt in the try block, and the
            // logged text ends with the exception's toString.
            this.pluginLoader.getLoggingProvider((String) decrypt(new Object[]{keyMaterial, 13, "RWUEFMjPaEdsfG+2AyGDtga+GGh6jFI2oHD9cHpZ1Vc="})  + (String) decrypt(new Object[]{keyMaterial, 14, "S++Pk4u3ze0FUybT43brIOmFQ02Whymeag5RBc4TlxM="})).severe((String) decrypt(new Object[]{keyMaterial, 15, "ilQ4X3/Q7GlcSOEFGtPMlMgmdLduXBV4M/l9GzBSA3hUiUi7AAMjEND0YnN+zCrq"})  + (String) decrypt(new Object[]{keyMaterial, 16, "vvW9bG2iEw8H48ggOYi4AFhFY7cu1iN6p9VX0qjR6M0="})  + key + (String) decrypt(new Object[]{keyMaterial, 17, "ZtUGrAVQ5iagyl4LrSW4d8I006M/xbwS0ofbMGzVJZ4="})  + this.getFile().getName() + (String) decrypt(new Object[]{keyMaterial, 18, "akhj85/U4NxxmyHNDGvA00RY112hWpnA9ch2jPm1uiU="})  + e);
            return this.getCustomErrorMessage().replace((String) decrypt(new Object[]{keyMaterial, 19, "cJp4P1Urzkucm1Sp9H7OjWaHvqZ7OD8AtqmcEudMmys="}), key);
        }
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return this.getRawConfig().getConfigurationSection(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return this.getRawConfig().getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.getRawConfig().getBoolean(key, defaultValue);
    }

    @Override
    public List<String> getStringList(String key) {
        try {
            List<String> list = this.getRawConfig().getStringList(key);
            if (list == null) {
                this.pluginLoader.getLoggingProvider((String) decrypt(new Object[]{keyMaterial, 20, "Ua1UOdHWREGOhQDOoxcQ9wk8tXBP2yqwx9wKufw6ZiU="})  + (String) decrypt(new Object[]{keyMaterial, 21, "WvYhp6X8uTyROxRxlXzh3w3VNsgi8Mphgdkmrq/Z3RI="})).severe((String) decrypt(new Object[]{keyMaterial, 22, "gKEssiSO8rH8eQv5nms26OQUOAaMmd46noUopEsBlnWh7g/YKBUPg7d9IQaUPvfS"})  + (String) decrypt(new Object[]{keyMaterial, 23, "87pry4VxJ6SDIV1bfXB9wU9nUkWTuvJfMapt9Ebmdfo="})  + key + (String) decrypt(new Object[]{keyMaterial, 24, "MdvljYI2uOFCxk0TDqLbnaQv4EhmXvb7S+P503lIfnQ="})  + this.getFile().getName());
                // Collections.singletonList is immutable, so a caller that adds to this fallback
                // list gets UnsupportedOperationException.
                return Collections.singletonList(this.getCustomErrorMessage().replace((String) decrypt(new Object[]{keyMaterial, 25, "twGTT4gpq18e53yQnjiu3VYb+E+JLHFVaFZDOQv6MWQ="}), key));
            } else {
                // Returns a fresh lookup of the same key rather than the list checked above.
                return this.getRawConfig().getStringList(key);
            }
        } catch (Exception e) {
            this.pluginLoader.getLoggingProvider((String) decrypt(new Object[]{keyMaterial, 26, "gc+bnjTB8mfx9URikFRY5wWKcxNvdpJMcAr/Dy/QauA="})  + (String) decrypt(new Object[]{keyMaterial, 27, "WQMFXnBaWlqgtuNTaaSE7KzyAT3mmnrcArdWna0GBao="})).severe((String) decrypt(new Object[]{keyMaterial, 28, "xHHXDRhkbcx/LpB//Y6/W1oMR27b5D8E3Jnpk+vadF8kvjz+S3KjdsxdYpc8hdHF"})  + (String) decrypt(new Object[]{keyMaterial, 29, "1h30Ln9fSu+7lmYLPo3s7TwLRd+98oFH/DdcCvJdIUE="})  + key + (String) decrypt(new Object[]{keyMaterial, 30, "XhtHLs8jfvj5or1s0bBm2mvUTxeIltwUqFXRZsXrpnI="})  + this.getFile().getName() + (String) decrypt(new Object[]{keyMaterial, 31, "UMP1IiSIXPT79zUojaFl6ZK8Mdfw1V1oKgKtpjtRZU4="})  + e);
            return Collections.singletonList(this.getCustomErrorMessage().replace((String) decrypt(new Object[]{keyMaterial, 32, "ndVN6VPnPkLv0X8Wsi7e00bBFEm/lYoXEJKpWBnztZ4="}), key));
        }
    }

    public List<Integer> getIntegerList(String key) {
        return this.getRawConfig().getIntegerList(key);
    }

    public Set<String> getKeys(boolean deep) {
        return this.getRawConfig().getKeys(deep);
    }

    public ConfigurationSection getSubsection(String key) {
        return this.getRawConfig().getConfigurationSection(key);
    }

    public void reload() {
        try {
            // Replaces the in-memory configuration with a fresh parse of the file, read in the
            // charset named by literal 33. On IOException the previous configuration stays and
            // only a stack trace is printed.
            this.setRawConfig(YamlConfiguration.loadConfiguration(new InputStreamReader(new FileInputStream(this.getFile()), (String) decrypt(new Object[]{keyMaterial, 33, "H+mX2YfFnSBKWL9bLyQs39bkD5P7zM45OyIkZnzbYiA="}))));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean save() {
        try {
            // Returns false instead of throwing when the write fails, so set and createSection
            // report failure through their boolean.
            this.getRawConfig().save(this.getFile());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public YamlConfiguration getYamlConfig() {
        return this.getRawConfig();
    }

    public Object getSection(String sectionName) {
        return this.getSubsection(sectionName);
    }

    // Decrypts a Base64 AES string literal and caches the result by its index.
    public static Object decrypt(Object[] args) {
        try {
            // The layout of args is [0] key-material holder, [1] cache index and [2] Base64 text.
            // An index outside 0..33 throws ArrayIndexOutOfBoundsException, which the catch passes
            // on unchanged.
            int index = (Integer) args[1];
            String encrypted = (String) args[2];

            Object holder = args[0];

            Object[] cache = stringCache;
            if (cache == null) {
                stringCache = cache = new Object[34];
            }

            Object result = cache[index];

            // Only a cache miss touches the key material and the cipher.
            if (result == null) {
                Object[] holder1 = (Object[]) holder;
                // This is true on the very first call, because keyMaterial starts null and is what
                // callers pass. Storing the new array in the field makes later calls skip this
                // branch.
                if (holder1 == null) {
                    keyMaterial = holder1 = new Object[1];
                    holder1[0] = "PASSWORD_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }

                byte[] table = (byte[]) holder1[0];

                if (secretKey == null) {
                    byte[] code = "PASSWORD_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                    // (a xor b) + 2·(a and b) equals a + b. For lengths 5 and 3 that is 6 + 2·1 =
                    // 8, exactly enough for both parts copied end to end.
                    byte[] passwordBytes = new byte[(table.length ^ code.length) + 2 * (table.length & code.length)];
                    System.arraycopy(table, 0, passwordBytes, 0, table.length);
                    System.arraycopy(code, 0, passwordBytes, table.length, code.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                    // PBKDF2 with HMAC-SHA1, 7 iterations and a 256-bit output yields a 32-byte
                    // key, so the cipher below runs AES-256.
                    PBEKeySpec spec = new PBEKeySpec(new String(passwordBytes, StandardCharsets.UTF_8).toCharArray(), salt, 7, 256);
                    SecretKey tmp = factory.generateSecret(spec);
                    byte[] aesKeyBytes = tmp.getEncoded();
                    secretKey = new SecretKeySpec(aesKeyBytes, "AES");
                }

                byte[] encryptedWithIV = Base64.getDecoder().decode(encrypted);
                // The first 16 bytes, one AES block, are the IV and the rest is ciphertext. A
                // 44-character Base64 literal decodes to 32 bytes: a 16-byte IV plus one 16-byte
                // block.
                byte[] iv = Arrays.copyOfRange(encryptedWithIV, 0, 16);
                byte[] encryptedBytes = Arrays.copyOfRange(encryptedWithIV, 16, encryptedWithIV.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                // doFinal removes the PKCS5 padding. A wrong key or damaged input throws here, and
                // the exception leaves through rethrow.
                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
                result = new String(decryptedBytes, StandardCharsets.UTF_8);
                // This writes through the static field, the same array that cache refers to.
                stringCache[index] = result;
            }

            return result;
        }
        catch (Throwable throwable) {
            // rethrow never returns. The throw keyword only lets this branch end without a return
            // value.
            throw rethrow(throwable);
        }
    }

    /**
     * Because T is erased, the cast is not checked at run time. Any Throwable, checked or not,
     * leaves unwrapped and without being declared by decrypt.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
