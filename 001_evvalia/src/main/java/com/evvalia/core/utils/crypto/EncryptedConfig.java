/*
 * Wraps an in-memory YAML tree as a plugin configuration, forwarding most reads to it, while
 * getString and getStringList log and substitute a path-based fallback string when a value is
 * absent or reading fails. Text used for log messages, the fallback template, replacement pairs
 * and the reload file name is held as Base64 AES-CBC data and turned into strings at run time by
 * the static decrypt method. decrypt derives one AES key with PBKDF2 on its first miss and caches
 * each result by index in a shared 38-slot array. Writes change only the in-memory tree.
 */
package com.evvalia.core.utils.crypto;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps its own references to the loader, file and YAML tree besides those given to the
 * superclass; every read and write here uses the local yaml field, which reload can replace.
 */
public class EncryptedConfig extends PluginConfig<PluginLoader<?>> {

    /**
     * Built once in the constructor from two decrypted pieces plus the file name; fallback paths
     * return it with a decrypted marker replaced by the requested path.
     */
    private String pathTemplate;
    private PluginLoader<?> loader;
    private File file;
    private YamlConfiguration yaml;

    public EncryptedConfig(PluginLoader<?> loader, File file, YamlConfiguration yaml) {
        super(loader ,file, yaml);
        this.loader = loader;
        this.yaml = yaml;
        this.file = file;
        // The static tableHolder is still null on the first decrypt call, so decrypt builds and
        // stores it, and later calls reuse the stored array.
        this.pathTemplate = (String) decrypt(new Object[]{tableHolder, 0, "MQFrbHEi7N9IpjPDmKxEnaoYYjDerk/cn0d0Yz1B2DUG4YgoYv1VTlfLvh2nj9EtY8k7jBzLx1bBK2exTzM73g=="}) + (String) decrypt(new Object[]{tableHolder, 1, "sSbiQ5LK4Zx+wgXrcYq8lvaiB1eg2M4N5RdUnGSZjBo="}) + file.getName();
    }

    @Override
    public boolean set(String path, Object object) {
        yaml.set(path, object);
        return save();
    }

    @Override
    public boolean contains(String s) {
        return yaml.contains(s);
    }

    public Object get(String s) {
        return yaml.get(s);
    }

    @Override
    public int getInt(String path) {
        return yaml.getInt(path);
    }

    public int getInt(String path, int defaultValue) {
        return yaml.getInt(path, defaultValue);
    }

    public double getDouble(String path) {
        return yaml.getDouble(path);
    }

    public double getDouble(String path, double defaultValue) {
        return yaml.getDouble(path, defaultValue);
    }

    @Override
    public String getString(String path) {
        try {
            String value = yaml.getString(path);
            // A missing value, or one equal ignoring case to a decrypted sentinel, counts as
            // absent: it is logged at severe level with path and file name and answered with the
            // template.
            if(value == null || value.equalsIgnoreCase((String) decrypt(new Object[]{tableHolder, 2, "FXeAJ2Scd1gmZSke7ylVTXTtAalVE6Rwyzr7A4qGpiY="})))
            {
                loader.getLoggingProvider((String) decrypt(new Object[]{tableHolder, 3, "HugwMedtnmBvrFTGOhi9ONbfQtQ8Rw1Kpuk9MHyX53xV3AkjkJXX0DNodX+joEvc"}) + (String) decrypt(new Object[]{tableHolder, 4, "cTCOXPHCehr4rWBjEhGyk0diDoFuoGKFiBdoG17L3CU="})).severe((String) decrypt(new Object[]{tableHolder, 5, "HdNNGtsoOnKsAfI8p8ZUmv3j72WV/TGZcqZx9/tynXDOJz4E1lZEPRNEoOLd/iAR"}) + (String) decrypt(new Object[]{tableHolder, 6, "IOXYBV9zzJl41dngKSQH883EqRCPdly8G7adL+lg5eA="}) + path + (String) decrypt(new Object[]{tableHolder, 7, "3sXDzbp/+xcnwWc6x7Nvl1KKbXnwbdsSy+aiJ7PTmdQ="}) + file.getName());
                return pathTemplate.replace((String) decrypt(new Object[]{tableHolder, 8, "SxpE65Pb1k5D2Ur2zbjEOQOgoe7l7xHoZPb6l6tK4J4="}), path);
            }

            // Present values pass through four literal replacements in order; since each replace
            // runs on the previous result, text produced by an earlier pair can be matched by a
            // later one.
            return value
                    .replace((String) decrypt(new Object[]{tableHolder, 9, "HlSjJ/NlKxgNXNE/EtmU89qUGQdSyU7UOPVIAR900QM="}), (String) decrypt(new Object[]{tableHolder, 10, "hdOcKgLla9JZu0GYsGtA430dG82IOEoHzYgawOBH36A="}))
                    .replace((String) decrypt(new Object[]{tableHolder, 11, "VMjjY8Hh+JRlb5qO579JrfqOJSnMehJW+FGw+7QaFeY="}), (String) decrypt(new Object[]{tableHolder, 12, "PIePeQWCBhBvoOfq/tlUN/fM9/WH9JrU0xXDuo9FDDY="}))
                    .replace((String) decrypt(new Object[]{tableHolder, 13, "/+JTQla2JNQCEK9okd2/ziDsgofCzxRVREC52PE69i8="}), (String) decrypt(new Object[]{tableHolder, 14, "1ihIh+KHdH8guJAuMpNV/5neqGCCydnZz8wwTZBdfYY="}))
                    .replace((String) decrypt(new Object[]{tableHolder, 15, "omXuvu/s0/jvufsTdiU/IrPIYv2495Lz2pRYkpDa+t4="}), (String) decrypt(new Object[]{tableHolder, 16, "VM59zN/8jXsrAWXg+Kh3Rppl+S+9PARTqTkaWRW/k2M="}))
                    ;
        } catch (Exception e) {
            // Any exception from the lookup, the replacements or decrypt itself is logged with its
            // text appended and answered with the same fallback as a missing value.
            loader.getLoggingProvider((String) decrypt(new Object[]{tableHolder, 17, "hzspLEe+aRcgy6RxRoTqsE00OvHlZlgfF+gPDQmFbN5IQrOh4uxgWkCKEBcN8W5h"}) + (String) decrypt(new Object[]{tableHolder, 18, "miR4roEWcfVWkPgFxh2sz8xtukrKdwAsdcJTOMJYoBQ="})).severe((String) decrypt(new Object[]{tableHolder, 19, "vnVk8r92cC+q9X/eumypsTLdmQX0cP3g4/Zmi+w+qcxBLv9soVWxf7TAhFUNUEj1"}) + (String) decrypt(new Object[]{tableHolder, 20, "IDkH0v0s+QRax6aMbJazVDxVjV8h7z7LvJrvwmBkpXk="}) +  path + (String) decrypt(new Object[]{tableHolder, 21, "fhcgZ72XtID5ZC5z2d3k6ni9UqNAm96llWYqaLINVxE="}) + file.getName() + (String) decrypt(new Object[]{tableHolder, 22, "6D3mZEOmhjR4IMWFbXNK0SO8tx927mMVJzmhe5oct0s="}) + e);
            return pathTemplate.replace((String) decrypt(new Object[]{tableHolder, 23, "5e8hB1xHyCi6hqXkNGBpIX4tv5EcBFHxQWXNlfKX7UY="}), path);
        }
    }

    public ConfigurationSection getConfigurationSection(String birdsConfigString) {
        return yaml.getConfigurationSection(birdsConfigString);
    }

    @Override
    public boolean getBoolean(String path) {
        return yaml.getBoolean(path);
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        return yaml.getBoolean(path, defaultValue);
    }

    @Override
    public List<String> getStringList(String path) {
        try {
            // The list is fetched once for the null check and again for the return; the fallback
            // from Arrays.asList is fixed-size, so add or remove on it throws
            // UnsupportedOperationException.
            if (yaml.getStringList(path) == null) {
                loader.getLoggingProvider((String) decrypt(new Object[]{tableHolder, 24, "diWipW2SVwINS30cF9ZIaywniSkWBVE/FESoiTYvIdY="}) + (String) decrypt(new Object[]{tableHolder, 25, "RjEDJEhTOpuOATrJfiMGl3FSJMD6pjv+N1zNTi6MMKc="})).severe((String) decrypt(new Object[]{tableHolder, 26, "G8q0Kf6z97aHVHGW8rYvrCWcSKGCDZ+ipozFXaTVaizPmSOEVGfTCEQHCgMChhck"}) + (String) decrypt(new Object[]{tableHolder, 27, "32V1HwqJCBP2DN8pZ1PcZ0hJl9XSmxRgKDqY2SNZQdU="}) + path + (String) decrypt(new Object[]{tableHolder, 28, "BVJjcZQ3xMBP43RciVbV9JriYLhNxDPdkDnRBrHvjbU="}) + file.getName());
                return Arrays.asList(pathTemplate.replace((String) decrypt(new Object[]{tableHolder, 29, "UaCTWHRuAjujmoL4Z4aHYSoqOdEzGmvkPxatJ1rh+bA="}), path));
            }
            return yaml.getStringList(path);
        } catch (Exception e) {
            loader.getLoggingProvider((String) decrypt(new Object[]{tableHolder, 30, "qze/lI2jfwjtq9jq3m7CaBHHsOL0Jasm/qaqcm9mX9SFshmmxAfITxwQvcncDdWK"}) + (String) decrypt(new Object[]{tableHolder, 31, "j2Jq/iOnl7hiPhvMv0axxgyhLmHHYon0S1EBaBpVTJs="})).severe((String) decrypt(new Object[]{tableHolder, 32, "5ucM9jISOpmYJo0VGjkeRWB17+Vyw3QXvGyj5FKbDhrumLWUQjs2o241PgrALJKV"}) + (String) decrypt(new Object[]{tableHolder, 33, "iEmM1JzxIaS5KczMbHTYmPDIARgrK2eYacYjgZPCSCc="}) + path + (String) decrypt(new Object[]{tableHolder, 34, "k4a6OIL1k8FdJcQx/aJ3q0wvLAJtV/qo4egjacz7EGk="}) + file.getName() + (String) decrypt(new Object[]{tableHolder, 35, "0T/j6bunqCaO+r3Jiq59hC1FzzfAFg0AMLMARO3VHDw="}) + e);
            return Arrays.asList(pathTemplate.replace((String) decrypt(new Object[]{tableHolder, 36, "3ZHaE634Bynjp/x089+ooxfukBQ8TS0PmbId9tAUNz0="}), path));
        }
    }

    public List<Integer> getIntegerList(String path) {
        return yaml.getIntegerList(path);
    }

    public Set<String> getKeys(boolean b) {
        return yaml.getKeys(b);
    }

    public Object getSection(String path) {
        return null;
    }

    /**
     * getKeys(false) limits the result to top-level keys, not nested paths.
     */
    public Collection<String> getKeyNames() {
        return getKeys(false);
    }

    public void reload() {
        try {
            // Loads a file with a decrypted name from the loader's data folder; the file field is
            // left as is, so getFile and log messages still name the constructor's file, and on
            // IOException the old tree stays in use.
            yaml = YamlConfiguration.loadConfiguration(new File(loader.getDataFolder(), (String) decrypt(new Object[]{tableHolder, 37, "u4E1xUg/LoE9n/x9eda+7CdGt4dyg4D4q8/QOlDZ+yw="})));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean save() {
        return true;
    }

    @Override
    public File getFile() {
        return file;
    }

    /**
     * Reports success without adding any section to the tree.
     */
    public boolean createSection(String s) {
        return true;
    }

    /**
     * Created lazily with 38 slots, one for each index 0 to 37 used in this class; a larger index
     * throws ArrayIndexOutOfBoundsException, rethrown by decrypt.
     */
    private static Object[] cache;
    /**
     * Derived on the first cache miss and reused for every later decryption.
     */
    private static Object key;
    private static Object[] tableHolder;

    // Decrypts an AES/CBC string constant (IV prefixed) and caches it by index; the key is derived once via PBKDF2.
    public static Object decrypt(Object[] args) {
        try {
            // Argument layout is holder array, cache index, Base64 text; once an index is filled,
            // later calls with that index return the cached string whatever text they pass.
            int index = (int) args[1];
            String str = (String) args[2];
            Object holder = args[0];

            // Checked and filled without locking, so concurrent first calls can each run the
            // decryption for the same slot.
            Object[] cache = EncryptedConfig.cache;
            if (cache == null) {
                cache = new Object[38];
                EncryptedConfig.cache = cache;
            }

            // A null slot means not yet decrypted; a decrypted String is never null, so a hit
            // skips all crypto work.
            Object value = cache[index];
            if (value == null) {
                Object[] holderArray = (Object[]) holder;
                // A null holder argument makes decrypt create the one-element holder, publish it
                // in the static field and fill it with the first password part.
                if (holderArray == null) {
                    holderArray = new Object[1];
                    tableHolder = holderArray;
                    holderArray[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }

                byte[] table = (byte[]) holderArray[0];

                // The password is the holder bytes followed by a second part, read as UTF-8 chars;
                // PBKDF2-HMAC-SHA1 with a fixed salt, 5 iterations and 256-bit output yields an
                // AES-256 key.
                if (key == null) {
                    byte[] keyTable = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

                    byte[] result = new byte[table.length + keyTable.length];

                    System.arraycopy(table, 0, result, 0, table.length);
                    System.arraycopy(keyTable, 0, result, table.length, keyTable.length);

                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    PBEKeySpec spec = new PBEKeySpec(new String(result, StandardCharsets.UTF_8).toCharArray(), salt, 5, 256);
                    SecretKey secret = factory.generateSecret(spec);
                    key = new SecretKeySpec(secret.getEncoded(), "AES");
                }

                byte[] decoded = Base64.getDecoder().decode(str);

                // The first 16 decoded bytes are the IV and the rest is ciphertext; for example 32
                // decoded bytes give a 16-byte IV and one 16-byte block, holding a plaintext of up
                // to 15 bytes.
                byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
                byte[] encryptedBytes = Arrays.copyOfRange(decoded, 16, decoded.length);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) key, new IvParameterSpec(iv));

                // Checks and strips PKCS5 padding; a wrong key or damaged text usually fails that
                // check and throws, which the catch below passes on unchecked.
                byte[] decryptedData = cipher.doFinal(encryptedBytes);
                value = new String(decryptedData, StandardCharsets.UTF_8);
                // Writes through the static field, which refers to the same array as the local
                // cache variable.
                EncryptedConfig.cache[index] = value;
            }

            return value;
        } catch (Throwable t) {
            // Lets checked exceptions such as GeneralSecurityException leave decrypt undeclared;
            // rethrow never returns, so this throw statement never runs.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and performs no check, so the original throwable object is
        // thrown unchanged.
        throw (T) thrown;
    }

}
