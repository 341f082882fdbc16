/*
 * Tracks one product's name, version, ids and premium flag, taken from the PlatformManager at
 * construction, and keeps one product list shared by all instances for the life of the process.
 * loadProducts gets that list from a remote endpoint when PlatformSettings.verify() succeeds;
 * otherwise it reads a local file that saveCache wrote. That file is encoded through the
 * instance's codec and carries an expiry stamp. Most string constants go through decrypt, which
 * derives one AES key on first use and stores each decrypted string in a static array by index, so
 * only the first use of each index does the decryption.
 */
package com.evvalia.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evvalia.core.utils.updater.RemoteManifest;
import com.evvalia.core.utils.licensing.PlatformManager;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginProduct;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.commons.resources.WebAccessAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a product's details and the shared product list.
 */
public class ProductLicense implements PluginProduct {

    private static final Logger logger = LoggerFactory.getLogger(ProductLicense.class);

    private static final String dataFile = "plugins/EvvaLia/data/platform.bin";

    private static final String expectedHash = "b3e163c0d13df9d923834ee788a36ec1";
    /**
     * 259200000 ms is 3 × 24 × 3600 × 1000, so a list saved at time T gets an expiry of T +
     * 259200000.
     */
    private static final long cacheDuration = 259200000L; //72 hours
    /**
     * Shared by all instances; once it is non-null, loadProducts returns it with no further fetch
     * or file read.
     */
    private static JsonArray cachedProducts = null;
    private static Gson gson = new Gson();
    /**
     * Set by the first loadProducts call that finds no list, so after a failed first load the
     * shared list stays null for the rest of the process.
     */
    private static boolean fetchAttempted = false;

    private final PluginLoader<?> loader;
    /**
     * Built at each construction by joining two decrypted constants. As an instance initializer it
     * runs before the constructor body, and so before initialize. saveCache and readCache rely on
     * encode2 and decode2 of this codec matching each other.
     */
    private final XorBase64Codec cipher = new XorBase64Codec((String) decrypt(new Object[]{decodeState, 0, "wIxN7f9YlN5AzDsoaDB6/W9K7ZbvQOMVxf/1QpwI9UcYPo15IFjIInkVkj5988MU"}) + (String) decrypt(new Object[]{decodeState, 1, "REgDrN6UZWOW/nLPHUnV+8Mr7jwilGbJSQsOnODHVOw="}));
    private String[] productIds;
    private String productName;
    private String productVersion;
    private boolean premium;
    private boolean hasAlternateId;
    /**
     * Set by initialize from the PlatformManager and replaced by refreshVersion when the remote
     * lookup returns JSON; hasProduct reports whether it is non-null.
     */
    private RemoteManifest product;

    public ProductLicense(PluginLoader<?> loader, String[] productIds) {
        this.loader = loader;
        this.productIds = productIds;
        // The boolean result is dropped; when initialize returns false, name, version and product
        // stay null and premium and hasAlternateId stay false.
        initialize();
    }

    public void refreshVersion() {
        // The URL is the configured API base, then two decrypted path parts, then the primary id,
        // so productIds needs at least one element.
        String url = PlatformSettings.getApiUrl() + (String) decrypt(new Object[]{decodeState, 2, "t6q3mlgAnHO0GMBF6AS+Z3i6bV0ibPjpAM579GThxKM="}) + (String) decrypt(new Object[]{decodeState, 3, "0QyUIyoEgiRb/siemBYh2q0T7xgmh0sPW8zm4qr4BEw="}) + productIds[0];
        try {
            JsonObject json = (JsonObject) WebAccessAPI.getResultAsJson(url, 10, JsonObject.class);
            if (json != null) {
                // product is replaced before the version is read. If the nested lookup below
                // throws, the new manifest is kept, productVersion keeps its old value, and the
                // catch swallows the exception.
                this.product = RemoteManifest.fromJson(json);
                loader.getLoggingProvider().debug((String) decrypt(new Object[]{decodeState, 4, "FoMiHBroMOBbqN+H4hJDVeJBMeQni6lO3A2pP0nmwwjhvT1FIGRMQN9Zxwd6F0oz"}) + (String) decrypt(new Object[]{decodeState, 5, "F4chLtplgeqEbabeS5vyU78hVeGt+PbhyQBQhre64tk="}) + this.getName() + (String) decrypt(new Object[]{decodeState, 6, "sywyWz8tqU+pOAkQ5qY/VxZrwEoFfxpPm1eUuBg62V0="}));
                // Reads a string field from a nested object of the raw response, not from the
                // RemoteManifest.
                this.productVersion = json.getAsJsonObject((String) decrypt(new Object[]{decodeState, 7, "sbmeSFWfBqLoW8bHz4lkfpAWmRrT+2TEKl0D9kJuAaw="})).get((String) decrypt(new Object[]{decodeState, 8, "TJqywhHi0EoFYCj8OEkPiVQocaVYtZgboEmG/NcKHY0="})).getAsString();
            }
        } catch (Exception ignored) {}
    }

    public boolean initialize() {
        final PlatformManager manager = PlatformManager.getInstance(loader);

        if (manager.getPlugins().isEmpty()) {
            loader.getLoggingProvider().error((String) decrypt(new Object[]{decodeState, 9, "iX3c71tlcebl99bL72mAl6Fzy9IXxs0iU5LxNCSn/GHFpHRwsU3z37hLIH6O/+au"}) + (String) decrypt(new Object[]{decodeState, 10, "7quda1KmbaKL54Op7KNJ0zE90H1UYsqDYxJsC/XqU0M="}));
            // With no plugins known to the manager, the method returns before any field is set.
            return false;
        }

        this.product = manager.getPlugin(this.productIds[0]);
        this.productName = product.getName();
        // premium is true only when the download URL equals a fixed decrypted value, ignoring
        // case.
        this.premium = product.getDownloadUrl().equalsIgnoreCase((String) decrypt(new Object[]{decodeState, 11, "W9mlW4ekqmIpLr9xaQ4eU2SGEZjq6ohfeZkY/bpDzNY="}));
        this.productVersion = product.getVersion();
        // Exactly two ids mark an alternate id; one id, or three or more, leave it false.
        this.hasAlternateId = productIds.length == 2;

        return true;
    }

    /**
     * Returns the shared list, or null when no source produced one, so callers must handle null.
     */
    public JsonArray loadProducts() {
        LoggingProvider loggingProvider = loader.getLoggingProvider((String) decrypt(new Object[]{decodeState, 12, "cd0b0DoU2lP+IhBBR53ARuRkdEYFrdywKJ3GCKfoBD0="}));

        if (ProductLicense.cachedProducts != null) {
            return ProductLicense.cachedProducts;
        }
        // Only ever fetch once per session
        if (fetchAttempted) { return ProductLicense.cachedProducts; }
        fetchAttempted = true;

        JsonObject cache = null;
        loader.getLoggingProvider().info((String) decrypt(new Object[]{decodeState, 13, "31jkmIHO/M/HOyAhAZzVE/oijbS/hh6cOO95oxpKdaVe8MhoLQzQamZCuai47uXQ"}) + (String) decrypt(new Object[]{decodeState, 14, "70OecpZacwitWRU9QSn4L9c0DhYgZCNfsluNtFvu2II="}));

        // This flag and the file result pick the branch below. Verified goes to the network.
        // Unverified with a readable file uses the file. Unverified without one leaves the list
        // null.
        final boolean isBin = PlatformSettings.verify();
        // Fall back to the local cache when verification fails
        if (!isBin) {
            loggingProvider.error((String) decrypt(new Object[]{decodeState, 15, "wfswBvm9tNYMpp3e8VO7M95+mWQHPkcwmhd0lmF4kpwR7jrro1KfNZ999kLh3RB1FAAo0K7fOU0TUqYrJnE44A=="}) + (String) decrypt(new Object[]{decodeState, 16, "Rc8rCp18eEGoqJVkbH0A6T6EuJ0c6LubDu8Ev2IZp8s="}));
            cache = readCache();
        }

        if (!isBin && cache != null) {
            // Example: a list saved at 1,000 ms has expiry 259,201,000. A call at 259,201,001
            // takes the expired path and returns null without setting the shared list, and
            // fetchAttempted stops later calls from retrying.
            long expiry = cache.get((String) decrypt(new Object[]{decodeState, 17, "wja9Oy2DSTrjWXf5gNuX1PDavPqPQEK3Jg2JLxv25yw="})).getAsLong();

            if (System.currentTimeMillis() > expiry) {
                loggingProvider.error((String) decrypt(new Object[]{decodeState, 18, "n3w699N3hThwoqp2zCDtLyCm0LHSos4OFzi5K8BGk2U3Vz3YWIr4fLbkOm3bBX2QQNTzuTTOKr14MprP2HcDjg=="}) + (String) decrypt(new Object[]{decodeState, 19, "Z+wsta2mE3Lw9B3phrHug4oWlCGn8gPDsWgGfa4EAOI1smNGNp+D66UL6H3OUvQTluetminVV9VZ3FHutrhSrQ=="}));
                return null;
            }
            loggingProvider.info((String) decrypt(new Object[]{decodeState, 20, "LPuFKhsuYzEcjj1nv9r/ZTysts3V34hpNvFyVAC93DViF4gwd2bun+A498ExFp5hj/GeP9SxSJDQpEXbgCD+Tw=="}) + (String) decrypt(new Object[]{decodeState, 21, "DbR5Vl1bfr/N7MJL4aL5zUG2Vo6ZQORLWGxO6lmDSCw="}));
            // A list taken from the file returns here without being saved again, so its stored
            // expiry is not extended.
            ProductLicense.cachedProducts = cache.getAsJsonArray((String) decrypt(new Object[]{decodeState, 22, "SSqO5gV2wS0+DtIrpJGHJG1UXyqYO6LEs+jfGuBYIOk="}));
            return ProductLicense.cachedProducts;
        } else if (!isBin && cache == null) {
            ProductLicense.cachedProducts = null;
        } else {
            // A null remote result leaves the shared list null and leads to the error log below.
            ProductLicense.cachedProducts = (JsonArray) WebAccessAPI.getResultAsJson(PlatformSettings.getApiUrl() + (String) decrypt(new Object[]{decodeState, 23, "0ZeMF38qR6xcAhXRmw9O9XYplP7tLRzuGyhSFTfiWbA="}) + (String) decrypt(new Object[]{decodeState, 24, "7qMbcDUYjDKvnQQHXPCKka8Cy2GNm1UJmNcGa4mQlE4="}), 5, JsonArray.class);
        }

        if (ProductLicense.cachedProducts != null) {
            // Only a remote fetch reaches this save, because the file branch returned above and
            // the other branch set the list to null; each save writes a fresh expiry.
            saveCache(ProductLicense.cachedProducts);
        } else {
            loggingProvider.error((String) decrypt(new Object[]{decodeState, 25, "xXzU0Ev0ifvbCUTp7zWZufAsfMyfQuzi3/yvJMt6JngMBeUjfi4SlvtVB4v10kd9+rzQO9IzmRihYNdDQ5i9oA=="}) + (String) decrypt(new Object[]{decodeState, 26, "12PGs3W3rrQX0JaJncAZNiuQEdXytmWKGBIX+0MLKYGn+ocfTp7kKzL7ofVgZYOe7UqoRfWO7ZrN4VLrPQN4ig=="}));
        }
        return ProductLicense.cachedProducts;
    }

    private void saveCache(JsonArray products) {
        try {
            JsonObject envelope = new JsonObject();
            // The expiry is stored as an absolute epoch time, now plus cacheDuration, which
            // loadProducts compares with currentTimeMillis.
            envelope.addProperty((String) decrypt(new Object[]{decodeState, 27, "jcJ+vxxxr6m5AjIactegSD6iMVp2PNi+3pbhMEscFlU="}), System.currentTimeMillis() + cacheDuration);
            envelope.add((String) decrypt(new Object[]{decodeState, 28, "PdcIIsXMbcvWP5jIgXzMth4eWEkv1Nlb5+ksWtAHjg0="}), products);
            // The whole envelope goes through the codec, so the file can only be read back through
            // decode2 of a codec built from the same joined text.
            final String payload = cipher.encode2(envelope.toString());
            File out = new File((String) decrypt(new Object[]{decodeState, 29, "CM9XtYRh3nURhIaCcou0LEor5iKT8OW4Dk4j+sRVutzrs6SRQKcLM8H7xIPmcF4KTGojZbnELWchc8z/c86ZTw=="}) + (String) decrypt(new Object[]{decodeState, 30, "PeO1cqxtm9ue4txokCYypRMgwOEOoQol1JnD5FReajk="}));
            File directory = out.getParentFile();
            // mkdirs creates any missing parent folders; its result is not checked, and a failed
            // write then ends as the ignored IOException.
            if (!directory.exists()) { directory.mkdirs(); }
            // getBytes uses the platform default charset, the same one the new String call in
            // readCache uses.
            Files.write(out.toPath(), payload.getBytes());
        } catch (IOException ignored) {}
    }

    private JsonObject readCache() {
        try {
            Path path = Paths.get((String) decrypt(new Object[]{decodeState, 31, "OYuBO46mwoW4b8K2F4/d4SwDnXuForqKjHpw8i062D1u0dbZ+IBQCS5dDATZZlpV"}) + (String) decrypt(new Object[]{decodeState, 32, "gViTqiMkE9mQ8y9TBOlIZEoRI6FqydYxyr0iYPB/bkteeTNCRH/yP/mhq0WIbN0a"}));
            // A missing file returns null, which loadProducts treats as having no cache.
            if (!Files.exists(path)) { return null; }

            String encrypted = new String(Files.readAllBytes(Paths.get((String) decrypt(new Object[]{decodeState, 33, "AFfikKx3GKqcHUfUsAj5iuDKfXCkqs41rr/hvsPv4ANyfBAA3VM3B4t2YaE7ES9CEa+iXVVKGqGC+FF51D7ZgQ=="}) + (String) decrypt(new Object[]{decodeState, 34, "b2eRHdRTXJ1yxXLENdTdB7snMcMZH0EOiy2Qc1XfQvA="}))));
            String transformed = cipher.decode2(encrypted);

            return gson.fromJson(transformed, JsonObject.class);
        } catch (Exception e) {
            // Any failure while reading, decoding or parsing also returns null, so a damaged file
            // acts like a missing one.
            return null;
        }
    }

    /**
     * Scans in order and returns the first object whose id field equals id exactly, or null when
     * none does. Every element must be an object with that field, or the call throws.
     */
    private JsonObject findProduct(JsonArray products, String id) {
        for (int i =0; i < products.size(); i++) {
            JsonObject p = products.get(i).getAsJsonObject();
            if (p.get((String) decrypt(new Object[]{decodeState, 35, "d/FAUe09sMnCr63mVsGOwjAiXz80DzpVZuyOEXajeK8="})).getAsString().equals(id)) { return p; }
        }
        return null;
    }

    public boolean hasProduct() {
        return product != null;
    }

    public boolean hasAlternateId() {
        return hasAlternateId;
    }

    public String getBaseName() {
        String name = productName;
        // split treats the decrypted separator as a regular expression, and index 0 keeps the text
        // before its first match; a name without the marker is returned unchanged.
        if (name.contains((String) decrypt(new Object[]{decodeState, 36, "3lcTgPkbSixX8PgY+h5JvRe2pABraFAPqMMyKxgsMwc="}))) {
            name = name.split((String) decrypt(new Object[]{decodeState, 37, "IN2nP+Ggx+bCBipOJMCRwex0bQbUFlLvY1K8nxYDzYk="}))[0];
        }
        return name;
    }

    public String getName() {
        return this.productName;
    }

    public boolean matchesProduct(String value, String value2) {
        String name = value;
        // value2 is used only when it already equals productName ignoring case, and then the next
        // check succeeds at once.
        if (value2 != null && (value2.equalsIgnoreCase(productName))) {
            name = value2;
        }
        if (name.equalsIgnoreCase(productName)) { return true; }
        // Applies to a premium product whose name contains one marker, and to a candidate without
        // another marker. They match when the candidate plus a fixed suffix equals the name; with
        // suffix S, the name XS matches the candidate X.
        if (isPremium() && this.productName.contains((String) decrypt(new Object[]{decodeState, 38, "GKZCvpuvDsTSJHL28JIxCcX9cBjzU0JIzjyb7oz9b80="})) && !name.contains((String) decrypt(new Object[]{decodeState, 39, "4NnJNadmgOrreMCdtT/ySKcjMndHz5t/K+VNW72EAx0="}))) {
            return productName.equalsIgnoreCase(name + (String) decrypt(new Object[]{decodeState, 40, "ktLZBUxl+u5B4YH2ONcu7F0HvmvMhppBOf0AFlOjhbk="}));
        }
        return false;
    }

    public String getPrimaryId() {
        // Gives null only when productIds itself is null.
        return productIds != null ? productIds[0] : null;
    }

    public String[] getProductIds() {
        return productIds;
    }

    public boolean matchesVersion(String value) {
        return productVersion.equalsIgnoreCase(value);
    }

    public boolean isPremium() {
        return premium;
    }

    public String getVersion() {
        return productVersion;
    }

    public RemoteManifest getProduct() {
        return this.product;
    }

    public String getDisplayName() {
        // Non-premium names get a fixed decrypted suffix; premium names are shown as stored.
        return isPremium() ? productName : productName + (String) decrypt(new Object[]{decodeState, 41, "1czC3xnUIITShqgwLv6d7JMcbkItFFWS6AoXjnnYKII="});
    }

    @Override
    public String toString() {
        // Includes the toString output of the loader, the codec and the manifest.
        return (String) decrypt(new Object[]{decodeState, 42, "LFQzDPYlk4wD3mUGRZnfvvFMDjpXinsPpa8Gwmz6Vks="}) + (String) decrypt(new Object[]{decodeState, 43, "Y84qFaFcX+GVmnI9wAQ7/CRQq6LLNi37ChlNMBW0hcA="}) + loader + (String) decrypt(new Object[]{decodeState, 44, "JtYLMofeP1SzR4zwz1QZIM6UPEXP0E8RmUxorAwqJhI="}) + cipher + (String) decrypt(new Object[]{decodeState, 45, "773XEmxp4G38towKHLKXfs8za63KVWdRNKv2rcDfv0o="}) + Arrays.toString(productIds) + (String) decrypt(new Object[]{decodeState, 46, "rrW4DoeETyqvY+kkv4oUsUUMtvlKlE7jDl0Tek8Hn+M="}) + productName + '\'' + (String) decrypt(new Object[]{decodeState, 47, "QXJF73ZOfm44Zr6kOWUCHvbJ+vH9NQPV71MTJ7qiC2A="}) + productVersion + '\'' + (String) decrypt(new Object[]{decodeState, 48, "CERZTsucSKCpbtj2UsHeuY6gJ97Xmds6B4hHGNvyMVE="}) + premium + (String) decrypt(new Object[]{decodeState, 49, "Oy/+PrZ7wVD5X0SxcV6UUIJZcMlq/VSb6gHxGV9O04w="}) + hasAlternateId + (String) decrypt(new Object[]{decodeState, 50, "9VRfbZr+QwMBDf1iOk+zaEfgEZxNJDEWga+g37ZicKE="}) + product + '}';
    }

    /**
     * Slot 0 holds the first password part. The first decrypt call creates this array, and later
     * call sites pass it back in by reading the field.
     */
    private static Object[] decodeState;
    /**
     * Has 51 slots, one for each constant index from 0 to 50 used in this class; an index outside
     * that range throws.
     */
    private static Object[] decodeCache;
    /**
     * The derived AES key, computed once and reused by every later call.
     */
    private static Object secretKey;

    /**
     * Decrypts an embedded string constant and caches it by index.
     * Arguments: the shared key state, the constant's index and its Base64 text.
     */
    public static Object decrypt(Object[] args) {
        try {
            int index = (Integer) args[1];
            String value = (String) args[2];
            Object state = args[0];
            Object[] cache = decodeCache;
            if (cache == null) {
                cache = new Object[51];
                decodeCache = cache;
            }
            Object result = cache[index];
            // Only a cache miss decrypts; later calls with the same index return the stored
            // string, whatever value they pass.
            if (result == null) {
                Object[] stateArray = (Object[]) state;
                // A null state comes from calls made before the field was set; the new array is
                // stored in the field so later call sites pass it back.
                if (stateArray == null) {
                    stateArray = new Object[1];
                    decodeState = stateArray;
                    stateArray[0] = "KEY_PLACEHOLDER1".getBytes(StandardCharsets.UTF_8);
                }
                byte[] passwordStart = (byte[]) stateArray[0];
                // The key is derived once. The password is the state bytes followed by a second
                // fixed part. PBKDF2 with HMAC-SHA1, a fixed salt and 12 iterations turns it into
                // a 256-bit key.
                if (secretKey == null) {
                    byte[] passwordEnd = "KEY_PLACEHOLDER2".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 12, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] decoded = Base64.getDecoder().decode(value);
                // After Base64 decoding, each constant is a 16-byte IV followed by the ciphertext;
                // for example, 48 decoded bytes give a 16-byte IV and 32 bytes of ciphertext,
                // which is two AES blocks.
                byte[] iv = Arrays.copyOfRange(decoded, 0, 16);
                byte[] ciphertext = Arrays.copyOfRange(decoded, 16, decoded.length);
                // A new Cipher is created for each miss, since a Cipher object keeps state between
                // init and doFinal.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(
                        Cipher.DECRYPT_MODE,
                        (SecretKey) secretKey, new IvParameterSpec(iv)
                );
                result = new String(c.doFinal(ciphertext), StandardCharsets.UTF_8);
                // Writes through the field, which refers to the same array as the local cache
                // variable.
                decodeCache[index] = result;
            }
            return result;
        } catch (Throwable throwable) {
            // Checked failures such as bad padding or an unknown algorithm leave the method
            // unwrapped. sneakyThrow never returns, so this throw only ends the path as the
            // language requires.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }
}
