/*
 * Wraps a YAML file behind the plugin config interface. Most reads pass straight to the loaded
 * YamlConfiguration, and every set saves the file at once. String and string-list lookups add a
 * fallback: when the value is missing, equals a decoded comparison text, or the lookup throws,
 * they log a severe message and return pathTemplate with the key put in. Every literal text used
 * in messages, comparisons and replacements comes from decode. It decrypts Base64 AES/CBC payloads
 * with a PBKDF2-derived key and keeps each result in a static cache by index, so all instances
 * share the key and cache.
 */
package com.evvalia.core.utils.secure;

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
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedConfig extends PluginConfig<PluginLoader<?>> {

    /**
     * Kept in this class as well as passed to the superclass, because save, reload and the log
     * messages use it directly.
     */
    private File file;
    /**
     * Replaced by reload, so reads after a reload see the newly loaded tree.
     */
    private YamlConfiguration yaml;
    /**
     * Built once per instance and used only as the fallback result of getString and getStringList.
     */
    private String pathTemplate;
    private PluginLoader<?> loader;

    public EncryptedConfig(PluginLoader<?> loader, File file, YamlConfiguration yamlConfiguration) {
        super(loader, file, yamlConfiguration);
        this.loader = loader;
        this.yaml = yamlConfiguration;
        this.file = file;
        // The first decode call, which usually happens here, finds table still null; decode then
        // creates the table and derives the shared key before this template is built.
        this.pathTemplate = ""
                + (String) decode(new Object[]{table, 0, "xIxLVmAR/toPEC/lALWVsbxaBQn/upbxnVqRMvvbeT34a9KvRmJMuEnsjYBBYbh7mfC2GgGX2rzdMqNwBtZzbg=="})
                + (String) decode(new Object[]{table, 1, "Vax/WRJU/LZyWHYHQZLY0N/VZ6j9PvI4EU7bwVTaTCI="}) + file.getName();
    }

    @Override
    public boolean set(String key, Object value) {
        // Changes the tree in memory first, so a false result means the value is set in memory but
        // the file on disk was not updated.
        yaml.set(key, value);
        return save();
    }

    @Override
    public boolean contains(String key) {
        return yaml.contains(key);
    }

    public Object get(String key) {
        return yaml.get(key);
    }

    @Override
    public int getInt(String key) {
        return yaml.getInt(key);
    }

    public int getInt(String key, int def) {
        return yaml.getInt(key, def);
    }

    public double getDouble(String key) {
        return yaml.getDouble(key);
    }

    public double getDouble(String key, double def) {
        return yaml.getDouble(key, def);
    }

    @Override
    public String getString(String key) {
        try {
            String firstResult = yaml.getString(key);

            // The null check has to come first so that equalsIgnoreCase is never called on null; a
            // match ignoring case is handled the same way as a missing value.
            if (firstResult != null && !firstResult.equalsIgnoreCase((String) decode(new Object[]{table, 2, "5xK/6pTwvgytmC2nWVbrC9SUS/jbpFPaoj7S/UC3rZI="}))) {
                // The three replacements run in order, each on the output of the one before, so a
                // later pair can also rewrite text produced by an earlier one.
                return firstResult
                        .replace((String) decode(new Object[]{table, 9, "8onJ1pNyDjz0JHDg6039yfUyuWQfjMwNEe+YtKTevxM="}),
                                (String) decode(new Object[]{table, 10, "y+QM+0WgrY3fWySbRYIIonD7Cuo8aDVlZyCXOR55Y8g="}))
                        .replace((String) decode(new Object[]{table, 11, "WrtvHERdgbVXb1IuNnqCJ3vpEMO3cRfOS9uSedFjrbs="}),
                                (String) decode(new Object[]{table, 12, "y3I6+Z+bSWmJHL7rMP2lT08/yv+kghW25Ly4mSfEdJU="}))
                        .replace((String) decode(new Object[]{table, 13, "aUoL/Iqx6LTKnYPZVd8eVa659KfsJk1/VSjei8QqxA0="}),
                                (String) decode(new Object[]{table, 14, "LqUKaOmvJcD4Rx3pzzoK7PJZ/lDxMJ2cstFqPFXbOhA="}));
            } else {
                // The logger name is two decoded parts joined together, and the message includes
                // the key and the file name so the bad entry can be found.
                loader.getLoggingProvider("" +
                                (String) decode(new Object[]{table, 3, "4iZyZFJl9LPV3tYuYSfWWcjAWTHagFOFCYqUCU+lZqw="})
                                + (String) decode(new Object[]{table, 4, "cdv4OIN9OXI3Crl3CCHF2p5IWbHYB0Pv1s6xcN2sMaM="}))
                        .severe("" +
                                (String) decode(new Object[]{table, 5, "FSe6db+P8jY1+KaKrWTipSTfx9IG5gk2PWaUUElwYJnyB3YIeeURO5vSZnzs8q1p"})
                                + (String) decode(new Object[]{table, 6, "kvPG1Xn/qqlFfdjOlqa7ycl+ax6nTYTp/bgzbv9iYT0="})
                                + key + (String) decode(new Object[]{table, 7, "oHqCw1zMtbGAF2VU8EBuGKIrRwRgooCC0sCSzpOWUgo="}) + file.getName());
                // String.replace replaces every occurrence of the decoded placeholder, so a
                // template holding it twice gets the key twice.
                return pathTemplate.replace((String) decode(new Object[]{table, 8, "Xgqv3ORSfTWFbIzXHrTtXoj9gnKzMW1SrULIiM9yQrk="}), key);
            }
        } catch (Exception ex) {
            // Only exceptions thrown inside the try reach here; if decode fails while this message
            // is being built, that failure propagates to the caller.
            loader.getLoggingProvider("" +
                            (String) decode(new Object[]{table, 15, "PfUtOIZwuNBTlR/gBTzq7OTPwu5OvEshqq/Q48BBMQc="}) +
                            (String) decode(new Object[]{table, 16, "7mvEeslU1YFPpbQ47Nwev0m06atjKyB4Ans5cEVS2QM="}))
                    .severe("" +
                            (String) decode(new Object[]{table, 17, "eZZPksoPm85Uqhz7aYdS4p9BYXVPQ7i4Huohk1ChvhB96lziGNsV95MJ15evP0zU"})
                            + (String) decode(new Object[]{table, 18, "m76VhPumHDjznkUumzHEHy1TSXsTNJdYUZRqCa01Q4k="})
                            + key + (String) decode(new Object[]{table, 19, "iSPCzMEzkUjxaxsWOjiTYNsVB9477bwkrJcXk2rAD58="}) + file.getName()
                            + (String) decode(new Object[]{table, 20, "epr6AkYmnNABljMdNbj1M5rpy1Mo4Z2Bb+qL5i0ucXE="}) + ex);
            return pathTemplate.replace((String) decode(new Object[]{table, 21, "HqaEL0n+ICoQaG2hpd4TnazdWLmk7XXuEG5BMD4yPtY="}), key);
        }
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return yaml.getConfigurationSection(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return yaml.getBoolean(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return yaml.getBoolean(key, def);
    }

    @Override
    public List<String> getStringList(String key) {
        try {
            List<String> result = yaml.getStringList(key);

            // Only null takes the fallback; an empty list is returned unchanged.
            if (result != null) {
                return result;
            } else {
                loader.getLoggingProvider("" +
                                (String) decode(new Object[]{table, 22, "NRXdkvIvFEMroEdc1lP51zdcFPphGt7zPOG4tLW+Tq8="})
                                + (String) decode(new Object[]{table, 23, "Jq1O03fVxc3gVr3FjH5/EWYhhNet7SinQx8IUcw5lMM="}))
                        .severe("" +
                                (String) decode(new Object[]{table, 24, "VSWAT494d2UAkw5gzRjrnzr+/9bhHh3TR3v19hdcLpaf62T4BxZKFpTcdfIC7u7F"})
                                + (String) decode(new Object[]{table, 25, "kPqRmGWiKA0H0bHJbRs9OFWmE27Rx08jtfT99ExCeWY="})
                                + key + (String) decode(new Object[]{table, 26, "D4I41OBGnXr6jYiSG20zKQRFL94LbA+v7aTebL3b5uY="}) + file.getName());
                // The fallback is a one-element immutable list, so callers cannot add to it.
                return Collections.singletonList(pathTemplate.replace((String) decode(new Object[]{table, 27, "UtMmjXcbqYiVgZnC4U32qMPCBqMgyMgTOYghjZOZpb0="}), key));
            }
        } catch (Exception ex) {
            loader.getLoggingProvider("" +
                            (String) decode(new Object[]{table, 28, "deXHJYM/MTq1/+vOuvqI8J/71YI9FnRFYnV2M1bbh+CsSNbKhs+SzIAvORTOQ8i1"})
                            + (String) decode(new Object[]{table, 29, "+1H2JdV+FmGuxUrWi1EQI2Q1esH9hwVh/Yr74wlqEeU="}))
                    .severe("" +
                            (String) decode(new Object[]{table, 30, "CXPINY68a+5K1gcas6Fl4sIAZbd/KRBKZ42YBsqltXqZpMdedY62NtkMqdXg6MAa"})
                            + (String) decode(new Object[]{table, 31, "DfAKrlHNg77H6MfYcoK3YS9hc2Ma4KmKnwhNceFk8sM="})
                            + key + (String) decode(new Object[]{table, 32, "EGZIr1d8E90fWVUhvEAImq3IYOVghfRYq27lOVmYgrc="}) + file.getName()
                            + (String) decode(new Object[]{table, 33, "jv+hE+mn8CGeKUEJuL++HoT/KqdtwpjN0wB3aD19hUk="}) + ex);
            return Collections.singletonList(pathTemplate.replace((String) decode(new Object[]{table, 34, "v+wf8Dpu3ckKtFq8CM5a9atnMYvWkJ1rvnrUmZhvLzA="}), key));
        }
    }

    public List<Integer> getIntegerList(String key) {
        return yaml.getIntegerList(key);
    }

    public Set<String> getKeys(boolean deep) {
        return yaml.getKeys(deep);
    }

    public Object getSection(String s) {
        return null;
    }

    public Collection<String> getKeyNames() {
        // Passes false, so only top-level keys are returned and nested paths are left out.
        return getKeys(false);
    }

    public void reload() {
        try {
            // If loading throws, the old tree stays in place and the stack trace is only printed.
            this.yaml = YamlConfiguration.loadConfiguration(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean save() {
        try {
            // Writes the whole in-memory tree. Only IOException is caught here; other runtime
            // exceptions go to the caller.
            this.yaml.save(this.file);
            return true;
        } catch (IOException ex) {
            loader.getLoggingProvider((String) decode(new Object[]{table, 35, "B7ADBT9rETwDjxHGmkWxDUILR0T4U3nlEjC6x0dSbxf+Z1f0QYQlNDq19WgyGLvf"})
                            + (String) decode(new Object[]{table, 36, "cskLNsqsI3Z6dXW+H1raHlluEyRz9ard3TfYt6fCcBo="}))
                    .severe("" +
                            (String) decode(new Object[]{table, 37, "wwt+gbHH6ks3MLbitAbpvBV1PbE5IgHSeMftXxoa/ew="})
                            + file.getName() + (String) decode(new Object[]{table, 38, "60I11hhubxPH4t5MDAKECZX4kIn51qPZFtDrTUaEe4Q="}) + ex);
            return false;
        }
    }

    @Override
    public File getFile() {
        return this.file;
    }

    /**
     * Returns false both when creating the section throws and when the save that follows fails; in
     * the second case the section still exists in memory.
     */
    public boolean createSection(String section) {
        try {
            this.yaml.createSection(section);
            if (!save()) return false;
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * Declared as Object but holds the SecretKeySpec; it is derived once and reused by every
     * decode call.
     */
    private static Object cipherKey;
    /**
     * Has 39 slots because indices 0 to 38 are used in this class; a larger index would throw
     * ArrayIndexOutOfBoundsException, which is passed on through rethrow.
     */
    private static Object[] cache;
    /**
     * Slot 0 holds the first password part as bytes. Callers pass this field as args[0], so it
     * stays null until the first decode call fills it.
     */
    private static Object[] table;

    // Decrypts the message at the given index (AES/CBC, key derived via PBKDF2) and caches the result.
    public static Object decode(Object[] args) {
        try {
            // args must be laid out as {table, Integer index, Base64 payload}; a wrong type fails
            // the cast and is rethrown.
            int index = (Integer) args[1];
            String encrypted = (String) args[2];
            Object tableArg = args[0];
            Object[] decoded = cache;
            if (decoded == null) {
                decoded = new Object[39];
                cache = decoded;
            }
            // On a cache hit the result is returned without touching the key or the cipher.
            Object result = decoded[index];
            if (result == null) {
                Object[] keyParts = (Object[]) tableArg;
                // The new array is published to the static table, so later callers pass the filled
                // array in args[0].
                if (keyParts == null) {
                    keyParts = new Object[1];
                    table = keyParts;
                    keyParts[0] = "<PASSWORD_PART_1>".getBytes(StandardCharsets.UTF_8);
                }
                byte[] firstPart = (byte[]) keyParts[0];
                if (cipherKey == null) {
                    byte[] secondPart = "<PASSWORD_PART_2>".getBytes(StandardCharsets.UTF_8);
                    // The password is the first part followed by the second part, joined byte by
                    // byte.
                    byte[] password = new byte[firstPart.length + secondPart.length];
                    System.arraycopy(firstPart, 0, password, 0, firstPart.length);
                    System.arraycopy(secondPart, 0, password, firstPart.length, secondPart.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "<SALT_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);
                    // PBKDF2WithHmacSHA1 with 27 iterations and a 256-bit output gives 32 bytes,
                    // which SecretKeySpec uses as an AES-256 key.
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 27, 256)).getEncoded();
                    cipherKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] data = Base64.getDecoder().decode(encrypted);
                // The payload layout is a 16-byte IV followed by the ciphertext. For example, a
                // 44-character payload ending in one '=' decodes to 32 bytes: 16 bytes of IV and
                // one 16-byte block, which holds at most 15 bytes of plaintext. An 88-character
                // payload ending in '==' decodes to 64 bytes and holds at most 47 bytes of
                // plaintext.
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, (SecretKey) cipherKey, new IvParameterSpec(iv));
                // A wrong key or altered data usually shows up here as BadPaddingException, which
                // reaches the caller unchecked.
                byte[] plain = cipher.doFinal(cipherText);
                result = new String(plain, StandardCharsets.UTF_8);
                // Writes to the same static array held in decoded, so later calls with this index
                // hit the cache.
                cache[index] = result;
            }
            return result;
        } catch (Throwable throwable) {
            // rethrow never returns; the throw keyword only lets the method compile without a
            // return value.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable, checked or not, is thrown as
        // it is, with its type and stack trace kept.
        throw (T) thrown;
    }
}
