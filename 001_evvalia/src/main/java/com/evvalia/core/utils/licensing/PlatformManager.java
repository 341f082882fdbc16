/*
 * Keeps the server's licensing state. It posts a request built from the server port to a licensing
 * API and turns the JSON reply into plugin manifests and owned product entries, which
 * startProducts then hands to the plugin class loader. getInstance reads a license key and a list
 * of ignored names from the default config, builds the single manager and runs verifyLicense. When
 * the request fails, verifyLicense falls back to an encoded file cache; each reply it applies is
 * written back with a one-week expiry. refreshLicense repeats the request later and shuts the
 * platform down when a product loaded earlier is gone from the reply. All literal text comes from
 * decrypt, which keeps decoded strings in a static array by index.
 */
package com.evvalia.core.utils.licensing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvalia.core.utils.LicenseVerifier;
import com.evvalia.core.utils.XorBase64Codec;
import com.evvalia.core.utils.crypto2.PluginClassLoader;
import com.evvalia.core.utils.updater.RemoteManifest;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates a getter for every field, so callers get the live products, plugins and
 * loadedNames collections themselves and can change what this manager holds.
 */
@Getter
public class PlatformManager {
    private static final Logger logger = LoggerFactory.getLogger(PlatformManager.class);
    /**
     * The constructor assigns this as soon as a manager is built, so it is already non-null while
     * getInstance is still running verifyLicense.
     */
    public static PlatformManager instance = null;
    /**
     * Holds lower-cased names from the config. loadProducts and refreshLicense skip any product
     * whose lower-cased prefix or exact name appears here. The list is static, so entries outlive
     * any one manager.
     */
    public static List<String> ignoredNames = new ArrayList<>();
    /**
     * getInstance sets this only for a configured key of at least 16 characters that contains a
     * decoded substring. While it is non-null, loadProducts accepts only products whose user id
     * equals it, ignoring case.
     */
    public static String licenseKey;

    //util
    private static final Gson gson = new Gson();

    //required
    private final PluginLoader<?> loader;
    /**
     * Used for the normal startup and status messages.
     */
    private final LoggingProvider log;
    /**
     * A second provider, obtained under a decoded name, to which refreshLicense writes the list of
     * products that went missing before it shuts down.
     */
    private final LoggingProvider auditLog;
    /**
     * Copied from the loader at construction. It is formatted into each request body and compared
     * against the port saved in the cached reply.
     */
    private final int serverPort;
    /**
     * The user id of the first product loadProducts accepted. After that, products of any other
     * user are rejected, and refreshLicense keeps only matching ones. refreshLicense does nothing
     * while this is null.
     */
    @Setter private String boundId;
    /**
     * True after a failed request. verifyLicense then works from the file cache, and startProducts
     * loads nothing.
     */
    @Setter private boolean offline;
    /**
     * Set only when loadProducts binds the first user id. refreshLicense returns early unless this
     * is true.
     */
    @Setter private boolean premium;
    /**
     * Filled by applyResponse from a required reply field. printStatus calls equalsIgnoreCase on
     * it, so applyResponse must have run before printStatus.
     */
    @Setter private String pluginName;
    /**
     * address, endpoint, author and license are copied from the reply by applyResponse.
     * printStatus shows address and endpoint, and verifyLicense and refreshLicense use endpoint
     * when it is set.
     */
    @Setter private String address;
    @Setter private String endpoint;
    @Setter private String author;
    @Setter private String license;

    //data
    @Setter private HashMap<String, ProductEntry> products = new HashMap<>();
    /**
     * products is keyed by slug and plugins by manifest id. A later entry with the same key
     * replaces the earlier one.
     */
    @Setter private HashMap<String, RemoteManifest> plugins = new HashMap<>();
    /**
     * Names of the products accepted so far, in acceptance order. It stops the same name being
     * loaded twice, feeds joinLoadedNames, and is the reference refreshLicense checks the server
     * against.
     */
    @Setter private List<String> loadedNames = new ArrayList<>();

    // cached data
    private static final String dataPath = "plugins/EvvaLia/data/platform.bin";
    private static final String expectedHash = "b3e163c0d13df9d923834ee788a36ec1";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. saveCache adds this to the current time to stamp
     * the cache expiry.
     */
    private static final long oneWeekMillis = 7L * 24 * 60 * 60 * 1000;

    /**
     * Initialized as each instance is created, before the constructor body runs. Its key is two
     * decoded pieces joined together. Since byteCache is still null at the first call, that call
     * also sets up the password holder. saveCache encodes the cache file with it and loadCache
     * decodes it.
     */
    @Getter
    private final XorBase64Codec cipher = new XorBase64Codec(
            decrypt(byteCache, 0, "")
            +
            decrypt(byteCache, 1, "")
    );

    /**
     * The AES key derived on the first cache miss in decrypt, then reused by every later call.
     */
    private static Object secretKey;
    /**
     * Decoded strings indexed by the number passed to decrypt. It is created lazily with 171
     * slots.
     */
    private static Object[] stringCache;
    /**
     * Null until decrypt first runs with a null holder. decrypt then puts the first password part
     * here, and later calls pass it back in.
     */
    private static Object[] byteCache;

    /**
     * Only copies what it needs from the loader and registers itself as the shared instance. No
     * request is made until verifyLicense is called.
     */
    public PlatformManager(PluginLoader<?> instance) {
        this.loader = instance;
        this.serverPort = loader.getServerPort();
        this.log = loader.getLoggingProvider();
        this.auditLog = loader.getLoggingProvider(
                decrypt(byteCache, 2, "")
        );
        PlatformManager.instance = this;
    }

    @Override
    public String toString() {
        // Joins decoded labels with the port, name, address, endpoint, author and license, plus
        // the plugins and products maps, which print through their own toString.
        return decrypt(byteCache, 3, "") + decrypt(byteCache, 4, "") +serverPort+
                decrypt(byteCache, 5, "") + pluginName + '\'' +
                decrypt(byteCache, 6, "") + address + '\'' +
                decrypt(byteCache, 7, "") + endpoint + '\'' +
                decrypt(byteCache, 8, "") +
                decrypt(byteCache, 9, "") + author + '\'' +
                decrypt(byteCache, 10, "") +
                decrypt(byteCache, 11, "") + license + '\'' +
                decrypt(byteCache, 12, "") + plugins +
                decrypt(byteCache, 13, "") + products + '}';
    }

    /**
     * Scans every manifest and accepts a match on either id or name, ignoring case. Because the
     * map is a HashMap, if several manifests match, which one is returned is not fixed. Returns
     * null when nothing matches.
     */
    public RemoteManifest findPlugin(String productId) {
        RemoteManifest match = null;

        for (RemoteManifest plugin : plugins.values()) {
            if (plugin.getId().equalsIgnoreCase(productId) || plugin.getName()
                    .equalsIgnoreCase(productId)) {
                match = plugin;
                break;
            }
        }

        return match;
    }

    /**
     * An exact, case-sensitive lookup by manifest id, unlike findPlugin, which also matches names
     * and ignores case.
     */
    public RemoteManifest getPlugin(String productId) {
        return plugins.get(productId);
    }

    /**
     * products is keyed by slug, so this check and getProduct need the exact slug.
     */
    public boolean hasProduct(String product) {
        return products.containsKey(product);
    }

    public ProductEntry getProduct(String slug) {
        return products.get(slug);
    }

    @NotNull
    private static HttpURLConnection openPostConnection(String data) throws IOException {
        // The address is the API base from LicenseVerifier plus two decoded path pieces. The HTTP
        // method, the three headers and the body charset all come from decrypt too.
        String urlString = LicenseVerifier.getApiUrl() + decrypt(byteCache, 14, "") + decrypt(byteCache, 15, "");
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both waits are capped at 60,000 ms (one minute), so a host that never answers makes the
        // calling method wait up to a minute per phase before IOException.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestMethod(decrypt(byteCache, 16, ""));

        connection.setRequestProperty(
                decrypt(byteCache, 17, ""),
                decrypt(byteCache, 18, "")
        );
        connection.setRequestProperty(
                decrypt(byteCache, 19, ""),
                decrypt(byteCache, 20, "") + decrypt(byteCache, 21, "")
        );
        connection.setRequestProperty(
                decrypt(byteCache, 22, ""),
                decrypt(byteCache, 23, "") + decrypt(byteCache, 24, "")
        );

        // Closing the stream finishes the request body before fetchJson asks for the status code.
        // The connection is returned with the body sent but the response not yet read.
        try (OutputStream os = connection.getOutputStream()) {
            byte[] input = data.getBytes(decrypt(byteCache, 25, ""));
            os.write(input, 0, input.length);
        }
        return connection;
    }

    public JsonObject fetchJson(String join) throws IOException {
        HttpURLConnection connection = openPostConnection(join);
        // Reading the status code is the step that waits for the server's reply.
        int status = connection.getResponseCode();

        // A status of 400 or more reads the error stream instead of throwing. An error body is
        // therefore parsed and returned like a normal reply, and callers see it as a JsonObject.
        InputStream inputStream = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder response = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, decrypt(byteCache, 26, "")))) {
            String line;
            // Lines are appended with no separator, which is harmless for JSON since line breaks
            // are only whitespace there.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            // The connection is released even when reading fails, and the IOException still
            // reaches the caller.
            connection.disconnect();
        }

        return gson.fromJson(
                response.toString(),
                JsonObject.class
        );
    }

    public void applyResponse(JsonObject jsonObject) {
        // The first three fields are required. If one is absent, get returns null and the
        // following getAsString throws, which aborts the rest of the method.
        setPluginName(jsonObject.get(decrypt(byteCache, 27, "")).getAsString());
        setAddress(jsonObject.get(decrypt(byteCache, 28, "")).getAsString());
        setEndpoint(jsonObject.get(decrypt(byteCache, 29, "")).getAsString());

        if (jsonObject.has(decrypt(byteCache, 30, "") + decrypt(byteCache, 31, ""))) {
            setAuthor(jsonObject.get(decrypt(byteCache, 32, "") + decrypt(byteCache, 33, "")).getAsString());
        }

        if (jsonObject.has(decrypt(byteCache, 34, ""))) {
            setLicense(jsonObject.get(decrypt(byteCache, 35, "")).getAsString());
        }

        // Each plugin entry needs id, name and download URL fields. Its version is read from a
        // nested object.
        if (jsonObject.has(decrypt(byteCache, 36, ""))) {
            JsonArray plugins = jsonObject.getAsJsonArray(decrypt(byteCache, 37, ""));
            for (JsonElement productElement : plugins) {
                JsonObject productObject = productElement.getAsJsonObject();

                RemoteManifest manifest = new RemoteManifest();
                manifest.setId(productObject.get(decrypt(byteCache, 38, "")).getAsString());
                manifest.setName(productObject.get(decrypt(byteCache, 39, "")).getAsString());
                manifest.setDownloadUrl(productObject.get(decrypt(byteCache, 40, "")).getAsString());

                // If the nested version object or its field is missing, the exception is caught
                // and a decoded default version is stored instead, so one odd entry does not stop
                // the loop.
                try {
                    JsonObject versionObject = productObject.getAsJsonObject(decrypt(byteCache, 41, ""));
                    manifest.setVersion(versionObject.get(decrypt(byteCache, 42, "")).getAsString());
                } catch (Exception ignored) {
                    manifest.setVersion(decrypt(byteCache, 43, ""));
                }

                // Stored by id, so a repeated id in the same or a later reply replaces the earlier
                // manifest.
                getPlugins().put(manifest.getId(), manifest);
            }
        }

        // Two differently keyed arrays both go through loadProducts. Because it skips names
        // already loaded, a product listed in both arrays is kept from the first one.
        if (jsonObject.has(decrypt(byteCache, 44, ""))) {
            loadProducts(jsonObject.getAsJsonArray(decrypt(byteCache, 45, "")));
        }

        if (jsonObject.has(decrypt(byteCache, 46, ""))) {
            loadProducts(jsonObject.getAsJsonArray(decrypt(byteCache, 47, "")));
        }
    }

    /**
     * Applies four filters in a fixed order: ignored name, name already loaded, license key
     * mismatch, bound user mismatch. Survivors are appended to loadedNames and stored by slug. For
     * example, with boundId null, a first product of user u1 is accepted, premium becomes true and
     * boundId becomes u1; a later product of user u2 is logged as an error and skipped.
     */
    private void loadProducts(JsonArray products) {
        for (JsonElement productElement : products) {
            JsonObject entryObject = productElement.getAsJsonObject();

            ProductEntry product = new ProductEntry();
            product.setProductId(entryObject.get(decrypt(byteCache, 48, "")).getAsString());
            product.setUserId(entryObject.get(decrypt(byteCache, 49, "")).getAsString());
            product.setVersion(entryObject.get(decrypt(byteCache, 50, "")).getAsString());
            product.setUrl(entryObject.get(decrypt(byteCache, 51, "")).getAsString());

            JsonObject completeProductObject = entryObject.getAsJsonObject(decrypt(byteCache, 52, ""));
            product.setSlug(completeProductObject.get(decrypt(byteCache, 53, "")).getAsString());
            product.setName(completeProductObject.get(decrypt(byteCache, 54, "")).getAsString());
            product.setStatus(completeProductObject.get(decrypt(byteCache, 55, "")).getAsString());

            // Normalization keeps the lower-cased text before the first separator match, or the
            // whole name lower-cased if there is no separator. String.split treats the separator
            // as a regular expression.
            String normalized = product.getName();
            if (normalized.contains(decrypt(byteCache, 56, ""))) {
                normalized = normalized.split(decrypt(byteCache, 57, ""))[0].toLowerCase();
            } else {
                normalized = normalized.toLowerCase();
            }

            // Config names are stored lower-cased, so this matches a product either by its
            // lower-cased prefix or by an exact name that is already lower-case.
            if (ignoredNames.contains(normalized) || ignoredNames.contains(product.getName())) {
                log.warning(decrypt(byteCache, 58, "") + decrypt(byteCache, 59, "") + product.getName() + decrypt(byteCache, 60, "") + decrypt(byteCache, 61, "") + decrypt(byteCache, 62, ""));
                continue;
            }

            // A repeated name is skipped quietly, and the earlier entry stays in products.
            if (loadedNames.contains(product.getName())) continue;

            // This comparison ignores case. With no license key configured, every user passes this
            // step.
            if (licenseKey != null && !licenseKey.equalsIgnoreCase(product.getUserId())) {
                log.info(decrypt(byteCache, 63, "") + decrypt(byteCache, 64, ""));
                continue;
            }

            // The first product to get this far binds its user. The later check uses exact equals,
            // so a user id that differs only in case is rejected here even though the license key
            // test ignores case.
            if (boundId == null) {
                premium = true;
                this.boundId = product.getUserId();
            } else if (!boundId.equals(product.getUserId())) {
                log.error(decrypt(byteCache, 65, "") + product.getName() + decrypt(byteCache, 66, "") + decrypt(byteCache, 67, ""));
                continue;
            }

            loadedNames.add(product.getName());
            getProducts().put(product.getSlug(), product);
        }
    }

    /**
     * Puts a decoded separator between names only, never before the first one. An empty list gives
     * an empty string.
     */
    public String joinLoadedNames() {
        StringBuilder builder = new StringBuilder();
        for (String name : loadedNames) {
            if (builder.length() > 0) {
                builder.append(decrypt(byteCache, 68, ""));
            }
            builder.append(name);
        }

        return builder.toString();
    }

    /**
     * Runs only after LicenseVerifier accepts the remote check and a user is bound. On a failed
     * request it just marks the manager offline and returns, leaving loaded products running.
     * Otherwise it collects the names in both reply arrays that pass the same filters as
     * loadProducts, without the license key test, and shuts down when any loaded name is absent.
     */
    public void refreshLicense() {
        boolean valid = LicenseVerifier.verifyRemote(false);
        if (!valid || !premium || boundId == null) return;
        String addresses = String.format(decrypt(byteCache, 69, ""), serverPort);
        String endpointUrl = (endpoint != null)
                ? endpoint
                : decrypt(byteCache, 70, "") + decrypt(byteCache, 71, "");

        // Reset before each attempt, so offline reflects only this request.
        this.offline = false;
        JsonObject response = null;
        try {
            response = fetchJson(addresses);
        } catch (Exception e) {
            e.toString();
            this.offline = true;
        }

        if (offline) return;

        // Any exception while reading the reply is swallowed, including a null reply or a missing
        // field. In that case the loaded products stay as they are and no shutdown happens.
        try {
            HashMap<String, ProductEntry> cached = new HashMap<>();
            List<String> serverNames = new ArrayList<>();

            if (response.has(decrypt(byteCache, 72, ""))) {
                JsonArray productsArr = response.getAsJsonArray(decrypt(byteCache, 73, ""));
                for (JsonElement productElement : productsArr) {
                    JsonObject entryObject = productElement.getAsJsonObject();
                    ProductEntry product = new ProductEntry();
                    product.setProductId(entryObject.get(decrypt(byteCache, 74, "")).getAsString());
                    product.setUserId(entryObject.get(decrypt(byteCache, 75, "")).getAsString());
                    product.setVersion(entryObject.get(decrypt(byteCache, 76, "")).getAsString());
                    product.setUrl(entryObject.get(decrypt(byteCache, 77, "")).getAsString());

                    JsonObject prodObj = entryObject.getAsJsonObject(decrypt(byteCache, 78, ""));
                    product.setSlug(prodObj.get(decrypt(byteCache, 79, "")).getAsString());
                    product.setName(prodObj.get(decrypt(byteCache, 80, "")).getAsString());
                    product.setStatus(prodObj.get(decrypt(byteCache, 81, "")).getAsString());

                    String normalized = product.getName();
                    if (normalized.contains(decrypt(byteCache, 82, ""))) {
                        normalized = normalized.split(decrypt(byteCache, 83, ""))[0].toLowerCase();
                    } else {
                        normalized = normalized.toLowerCase();
                    }

                    // The checks match loadProducts but log nothing. A user mismatch only drops
                    // the entry here; it does not count against a loaded name unless that name
                    // then goes missing.
                    if (ignoredNames.contains(normalized) || ignoredNames.contains(product.getName())) continue;
                    if (serverNames.contains(product.getName())) continue;
                    if (!boundId.equals(product.getUserId())) continue; // user mismatch on server response, skip

                    serverNames.add(product.getName());
                    cached.put(product.getSlug(), product);
                }
            }

            if (response.has(decrypt(byteCache, 84, ""))) {
                JsonArray pluginsArr = response.getAsJsonArray(decrypt(byteCache, 85, ""));
                for (JsonElement productElement : pluginsArr) {
                    JsonObject entryObject = productElement.getAsJsonObject();
                    ProductEntry product = new ProductEntry();
                    product.setProductId(entryObject.get(decrypt(byteCache, 86, "")).getAsString());
                    product.setUserId(entryObject.get(decrypt(byteCache, 87, "")).getAsString());
                    product.setVersion(entryObject.get(decrypt(byteCache, 88, "")).getAsString());
                    product.setUrl(entryObject.get(decrypt(byteCache, 89, "")).getAsString());

                    JsonObject prodObj = entryObject.getAsJsonObject(decrypt(byteCache, 90, ""));
                    product.setSlug(prodObj.get(decrypt(byteCache, 91, "")).getAsString());
                    product.setName(prodObj.get(decrypt(byteCache, 92, "")).getAsString());
                    product.setStatus(prodObj.get(decrypt(byteCache, 93, "")).getAsString());

                    String normalized = product.getName();
                    if (normalized.contains(decrypt(byteCache, 94, ""))) {
                        normalized = normalized.split(decrypt(byteCache, 95, ""))[0].toLowerCase();
                    } else {
                        normalized = normalized.toLowerCase();
                    }

                    if (ignoredNames.contains(normalized) || ignoredNames.contains(product.getName())) continue;
                    if (serverNames.contains(product.getName())) continue;
                    if (!boundId.equals(product.getUserId())) continue; // user mismatch on server response, skip

                    serverNames.add(product.getName());
                    cached.put(product.getSlug(), product);
                }
            }

            // Compares against the names loaded at startup. For example, loadedNames [A, B] and
            // server names [A] give missing [B], which triggers the audit line and shutdown.
            List<String> missing = new ArrayList<>();
            for (String loaded : loadedNames) {
                if (!serverNames.contains(loaded)) {
                    missing.add(loaded);
                }
            }

            if (!missing.isEmpty()) {
                auditLog.info(decrypt(byteCache, 96, "") + decrypt(byteCache, 97, "") + String.join(decrypt(byteCache, 98, ""), missing));
                PluginPlatform.shutdown(decrypt(byteCache, 99, "") + decrypt(byteCache, 100, ""));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes one live request. On failure it logs the exception text, tries the file cache and
     * marks the manager offline. Any reply it gets is applied and saved, and the method returns
     * true. It returns false only when there is neither a live reply nor a readable cache.
     */
    public boolean verifyLicense() {
        String address = String.format(decrypt(byteCache, 101, ""), serverPort);
        log.info(decrypt(byteCache, 102, "")
                + decrypt(byteCache, 103, ""));
        String endpointUrl = (this.endpoint != null)
                ? this.endpoint
                : decrypt(byteCache, 104, "") + decrypt(byteCache, 105, "");

        this.offline = false;
        JsonObject response = null;

        try {
            response = fetchJson(address);
        } catch (Exception e) {
            endpointUrl = e.toString();
            log.error(decrypt(byteCache, 106, "")
                    + decrypt(byteCache, 107, "") + endpointUrl
                    + decrypt(byteCache, 108, ""));
            // loadCache returns null when the file is absent or cannot be decoded or parsed. That
            // null leads to the false branch below.
            response = loadCache();
            this.offline = true;
        }

        if (this.offline) {
            if (response != null) {
                // The saved address must split into at least two parts with a numeric second part,
                // which is read as the port the cache was written for. Otherwise the exception
                // leaves verifyLicense.
                String[] split = response.get(decrypt(byteCache, 109, ""))
                        .getAsString().split(decrypt(byteCache, 110, ""));
                int cachedServerPort = Integer.parseInt(split[1]);
                if (cachedServerPort != this.serverPort) {
                    endpointUrl = decrypt(byteCache, 116, "")
                            + decrypt(byteCache, 117, "");
                } else {
                    long expiryTime = response.get(decrypt(byteCache, 111, "")).getAsLong();
                    if (System.currentTimeMillis() > expiryTime) {
                        endpointUrl = decrypt(byteCache, 112, "")
                                + decrypt(byteCache, 113, "");

                        log.error(decrypt(byteCache, 114, "")
                                + decrypt(byteCache, 115, ""));
                    }
                }
            } else {
                endpointUrl = decrypt(byteCache, 118, "")
                        + decrypt(byteCache, 119, "");
            }
        }

        if (response != null) {
            if (this.offline)
                log.info(
                        decrypt(byteCache, 120, "")
                                +
                                decrypt(byteCache, 121, "")
                );
            applyResponse(response);
            // saveCache adds a new expiry one week ahead to the object just applied, whether it
            // came live or from the cache.
            saveCache(response);
            return true;
        } else {
            // endpointUrl holds whichever message text the steps above chose, such as the
            // exception text or a decoded reason.
            log.error(decrypt(byteCache, 122, "") + decrypt(byteCache, 123, "") + endpointUrl + decrypt(byteCache, 124, "") + decrypt(byteCache, 125, ""));
            return false;
        }
    }

    /**
     * Loads nothing when there are no products or the last request failed. Entries without a slug
     * or URL are dropped.
     */
    public void startProducts() {
        if (products == null || products.isEmpty()) return;
        if (offline) return;

        products.values().stream()
                .filter(item -> item != null && item.getSlug() != null && item.getUrl() != null)
                .sorted((a, b) -> Boolean.compare(
                        !a.isActive(), !b.isActive()
                ))
                .forEach(PluginClassLoader::loadPlugin);
    }

    /**
     * Six banner lines, each made of two decoded parts, with a blank line before and after.
     */
    private void printBanner() {
        String[] lines = {
            decrypt(byteCache, 126, "") + decrypt(byteCache, 127, ""),
            decrypt(byteCache, 128, "") + decrypt(byteCache, 129, "")   ,
            decrypt(byteCache, 130, "") + decrypt(byteCache, 131, ""),
            decrypt(byteCache, 132, "") + decrypt(byteCache, 133, ""),
            decrypt(byteCache, 134, "") + decrypt(byteCache, 135, ""),
            decrypt(byteCache, 136, "") + decrypt(byteCache, 137, "")
        };

        log.info("");
        for (String line : lines) {
            log.info(line);
        }
        log.info("");
    }

    /**
     * Chooses one of three messages: offline with the loaded names, online with no products, or
     * online with the product count and names. It then logs an error with the endpoint when
     * pluginName differs, ignoring case, from a decoded expected name.
     */
    public void printStatus() {
        String addresses = getAddress();
        printBanner();

        if (offline) {
            log.info(decrypt(byteCache, 138, "") + decrypt(byteCache, 139, ""));
            log.info(decrypt(byteCache, 140, "") + decrypt(byteCache, 141, "") + addresses + decrypt(byteCache, 142, "") + joinLoadedNames() + decrypt(byteCache, 143, ""));
        } else if (products.isEmpty()) {
            log.info(decrypt(byteCache, 149, "") + decrypt(byteCache, 150, "") + addresses + decrypt(byteCache, 151, "") + decrypt(byteCache, 152, ""));
        } else {
            log.info(decrypt(byteCache, 144, "") + products.size() + decrypt(byteCache, 145, "") + decrypt(byteCache, 146, "") + addresses + decrypt(byteCache, 147, "") + joinLoadedNames() + decrypt(byteCache, 148, ""));
        }

        if (!pluginName.equalsIgnoreCase(decrypt(byteCache, 153, ""))) {
            log.error(decrypt(byteCache, 154, "") + decrypt(byteCache, 155, "") + endpoint + decrypt(byteCache, 156, ""));
        }
    }

    /**
     * Only the first call does any work; later calls return the existing manager and ignore their
     * loader argument. Any exception while reading the config is swallowed, so the ignore list may
     * be only partly filled. The manager is returned whatever verifyLicense reports, so callers
     * judge the outcome from offline and products.
     */
    public static PlatformManager getInstance(PluginLoader<?> loader) {
        if (instance == null) {
            try {
                PluginConfig config = loader.getDefaultConfig();

                if (config != null) {
                    if (config.contains(decrypt(byteCache, 157, ""))) {
                        String key = config.getString(decrypt(byteCache, 158, ""));

                        if (key != null && key.length() >= 16 && key.contains(decrypt(byteCache, 159, ""))) {
                            licenseKey = key;
                        }
                    }

                    if (config.contains(decrypt(byteCache, 160, ""))) {
                        List<String> configNames = config.getStringList(decrypt(byteCache, 161, ""));

                        for (String name : configNames) {
                            String normalized = name;

                            if (name.contains(decrypt(byteCache, 162, ""))) {
                                normalized = normalized.split(decrypt(byteCache, 163, ""))[0].toLowerCase();
                            } else {
                                normalized = normalized.toLowerCase();
                            }

                            // The whole configured name is stored lower-cased. Prefix matching
                            // against product names happens later, in loadProducts.
                            ignoredNames.add(name.toLowerCase());
                        }
                    }
                }
            } catch (Exception ignored) {}

            PlatformManager manager = new PlatformManager(loader);
            manager.verifyLicense();
            instance = manager;
            return manager;
        } else {
            return instance;
        }
    }

    /**
     * Never creates a manager. It is null until a constructor or getInstance has run.
     */
    public static PlatformManager getCurrentInstance() {
        return instance;
    }

    /**
     * Adds the expiry property to the given object itself, so the caller's JsonObject is changed
     * too. It then encodes the JSON text and writes it, creating missing parent directories. An
     * IOException is dropped, so a failed write only means no cache next time.
     */
    private void saveCache(JsonObject response) {
        try {
            long expiry = System.currentTimeMillis() + oneWeekMillis;
            response.addProperty(decrypt(byteCache, 164, ""), expiry);

            String json = cipher.encode2(response.toString());
            File file = new File(decrypt(byteCache, 165, "") + decrypt(byteCache, 166, ""));
            File parent = file.getParentFile();

            if (!parent.exists()) {
                parent.mkdirs();
            }

            // getBytes and loadCache's new String both use the platform default charset, so a
            // cache is read back correctly on the same platform.
            Files.write(file.toPath(), json.getBytes());
        } catch (IOException e) {

        }
    }

    /**
     * Returns null rather than throwing for an absent file or any read, decode or parse failure.
     * The path is built from the same decoded pieces saveCache uses.
     */
    private JsonObject loadCache() {
        try {
            Path path = Paths.get(decrypt(byteCache, 167, "") + decrypt(byteCache, 168, ""));
            if (!Files.exists(path)) return null;

            String encoded = new String(Files.readAllBytes(
                    Paths.get(
                            decrypt(byteCache, 169, "")
                            +
                            decrypt(byteCache, 170, "")
                    )
            ));

            String decoded = cipher.decode2(encoded);
            return gson.fromJson(decoded, JsonObject.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    // Decrypts a Base64 string constant (16-byte IV followed by AES/CBC data) and caches it by index.
    public static String decrypt(Object[] holder, int index, String encrypted) {
        // On a hit, the cached string is returned and the encrypted argument is not read. On a
        // miss, the key is derived once with PBKDF2-HMAC-SHA1, 17 iterations and 256 bits from the
        // two password parts joined with the salt. The result is stored at the index. Valid
        // indexes are 0 to 170.
        try {
            Object[] cache = PlatformManager.stringCache;
            if (cache == null) {
                // 171 slots cover the highest index used anywhere in this class, 170. A larger
                // index throws ArrayIndexOutOfBoundsException, which is rethrown unchanged.
                cache = new Object[171];
                PlatformManager.stringCache = cache;
            }
            Object value = cache[index];
            if (value == null) {
                Object[] passwordHolder = holder;
                // A null holder happens only before byteCache exists. This branch creates it, so
                // later callers passing byteCache reuse the same first password part.
                if (passwordHolder == null) {
                    passwordHolder = new Object[1];
                    byteCache = passwordHolder;
                    passwordHolder[0] = "PASSWORD_PART_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }
                byte[] passwordStart = (byte[]) passwordHolder[0];
                // The key derivation runs only once per class load, because later calls find
                // secretKey already set.
                if (secretKey == null) {
                    byte[] passwordEnd = "PASSWORD_PART_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 17, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encoded, "AES");
                }
                byte[] data = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] plain = aes.doFinal(cipherText);
                value = new String(plain, StandardCharsets.UTF_8);
                PlatformManager.stringCache[index] = value;
            }
            return (String) value;
        } catch (Throwable thrown) {
            // Any failure, including checked cryptographic exceptions, reaches the caller
            // unwrapped and undeclared, so callers of decrypt can fail with exceptions the
            // compiler never asked them to handle.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Erasure makes the cast to T unchecked, so a checked Throwable is thrown without being
     * declared. The method never returns normally; its RuntimeException return type lets callers
     * write throw in front of it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One owned product parsed from a reply. Every field is set from a required JSON value by
     * loadProducts or refreshLicense. It has its own decrypt with a separate key and cache, so its
     * indexes are independent of the outer class's.
     */
    @Getter
    @Setter
    public static class ProductEntry {
        private String productId;
        private String userId;
        private String version;
        private String url;
        private String slug;
        private String name;
        private String status;
        /**
         * These shadow the outer class's fields of the same names, so ProductEntry keeps its own
         * key, a 12-slot string cache and its own password holder.
         */
        private static Object secretKey;
        private static Object[] stringCache;
        private static Object[] byteCache;

        /**
         * Active when the status equals either of two decoded values, ignoring case. startProducts
         * uses this to load active products first.
         */
        public boolean isActive() {
            return status.equalsIgnoreCase(decrypt(byteCache, 0, "")) ||
                    status.equalsIgnoreCase(decrypt(byteCache, 1, ""));
        }

        @Override
        public String toString() {
            // Builds the text from decoded labels and the field values, closing with a quote and a
            // brace.
            return decrypt(byteCache, 2, "") + decrypt(byteCache, 3, "") + productId + '\'' +
                    decrypt(byteCache, 4, "") + userId + '\'' +
                    decrypt(byteCache, 5, "") + decrypt(byteCache, 6, "") + version + '\'' +
                    decrypt(byteCache, 7, "") + url + '\'' +
                    decrypt(byteCache, 8, "") + slug + '\'' +
                    decrypt(byteCache, 9, "") + name + '\'' +
                    decrypt(byteCache, 10, "") + decrypt(byteCache, 11, "") + status + '\'' + '}';
        }

        // Decrypts a Base64 string constant (16-byte IV followed by AES/CBC data) and caches it by index.
        public static String decrypt(Object[] holder, int index, String encrypted) {
            // Same scheme as the outer decrypt, but with a 12-slot cache (indexes 0 to 11),
            // different password parts and 11 PBKDF2 iterations, so it derives a different key.
            try {
                Object[] cache = ProductEntry.stringCache;
                if (cache == null) {
                    cache = new Object[12];
                    ProductEntry.stringCache = cache;
                }
                Object value = cache[index];
                if (value == null) {
                    Object[] passwordHolder = holder;
                    if (passwordHolder == null) {
                        passwordHolder = new Object[1];
                        byteCache = passwordHolder;
                        passwordHolder[0] = "ENTRY_PASSWORD_PART_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    }
                    byte[] passwordStart = (byte[]) passwordHolder[0];
                    if (secretKey == null) {
                        byte[] passwordEnd = "ENTRY_PASSWORD_PART_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                        byte[] password = new byte[passwordStart.length + passwordEnd.length];
                        System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                        System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                        byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                        byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                                .toCharArray(), salt, 11, 256)).getEncoded();
                        secretKey = new SecretKeySpec(encoded, "AES");
                    }
                    byte[] data = Base64.getDecoder().decode(encrypted);
                    byte[] iv = Arrays.copyOfRange(data, 0, 16);
                    byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    aes.init(Cipher.DECRYPT_MODE, (SecretKey) secretKey, new IvParameterSpec(iv));
                    byte[] plain = aes.doFinal(cipherText);
                    value = new String(plain, StandardCharsets.UTF_8);
                    ProductEntry.stringCache[index] = value;
                }
                return (String) value;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Works like the outer sneakyThrow, rethrowing any failure from this class's decrypt
         * unwrapped.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
