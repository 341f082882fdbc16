/*
 * Looks up a player's skin texture and signature from the Mojang profile and session services, and
 * caches the result under the lowercased name. Both processSkinAsync and processSkin first check
 * the shared static cache. They then turn the name into a profile id and fetch the session profile
 * with its signed textures property. When a lookup yields no property, they cache and return an
 * instance whose id, texture and signature are null. The async path chains non-blocking requests
 * made through getAsync, while the sync path blocks on WebAccessAPI.
 */
package com.evvalia.plugins.platform.bukkit.resources.items;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.platform.commons.resources.WebAccessAPI;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MojangSkin {

    /**
     * One cache is shared by every caller and keyed by the lowercased player name. It is built
     * with no eviction options, so entries stay until clearCache, including the empty results of
     * failed lookups.
     */
    private static final Cache<String, MojangSkin> skins = Caffeine.newBuilder().build();

    private static final Logger log = LoggerFactory.getLogger(MojangSkin.class);
    private static final Gson gson = new Gson();
    /**
     * The profile id in dashed form; it is null in the empty skin built when a lookup fails.
     */
    private final UUID mojangPlayerUID;
    private final String playerName;
    /**
     * Texture and certificate are the value and signature strings of the first session-profile
     * property, kept exactly as returned.
     */
    private final String textureBase64;
    private final String certificateBase64;

    public MojangSkin(UUID mojangPlayerUID, String playerName, String textureBase64, String certificateBase64) {
        this.mojangPlayerUID = mojangPlayerUID;
        this.playerName = playerName;
        this.textureBase64 = textureBase64;
        this.certificateBase64 = certificateBase64;
    }

    /**
     * Checks the key exactly as given. Entries are stored under lowercased names, so a mixed-case
     * name misses even when its skin is cached.
     */
    public static boolean hasCache(String playerName) {
        return skins.asMap().containsKey(playerName);
    }

    /**
     * Uses the same exact-key rule as hasCache and returns null when the name is absent.
     */
    public static MojangSkin getFromCache(String name) {
        return skins.getIfPresent(name);
    }

    // Fetches the body of a GET request; completes with null on any failure or non-200 response
    private static CompletableFuture<String> getAsync(String urlString) {
        // supplyAsync with no executor runs the request on the common fork-join pool, so the
        // caller's thread never waits on the network. Lines are appended without their line
        // breaks.
        return CompletableFuture.supplyAsync(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoInput(true);

                int responseCode = connection.getResponseCode();
                // A non-200 status produces null rather than an exception; callers treat null as a
                // missing result.
                if (responseCode != 200)
                    return null;

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                return response.toString();

            } catch (Exception e) {
                return null;
            } finally {
                // Runs after a success, after the early non-200 return and after a caught
                // exception alike.
                if (connection != null)
                    connection.disconnect();
            }
        });
    }

    public static CompletableFuture<MojangSkin> processSkinAsync(String name) {
        // The lowercased name is the cache key, while the stored skin keeps the caller's original
        // spelling as its name.
        String playerName = name.toLowerCase();

        MojangSkin cachedSkin = skins.getIfPresent(playerName);
        if (cachedSkin != null) {
            return CompletableFuture.completedFuture(cachedSkin);
        }

        String profileUrl = "https://api.mojang.com/users/profiles/minecraft/" + playerName;

        // A null body from getAsync parses to a null JsonObject with Gson. Network failures
        // therefore fall into the empty-skin branch instead of throwing.
        return getAsync(profileUrl).thenCompose(profileResult -> {
            JsonObject profileObj = gson.fromJson(profileResult, JsonObject.class);
            if (profileObj == null || !profileObj.has("id")) {
                MojangSkin defaultSkin = new MojangSkin(null, name, null, null);
                skins.put(playerName, defaultSkin);
                return CompletableFuture.completedFuture(defaultSkin);
            }

            // The id arrives without dashes and goes into the session URL unchanged;
            // unsigned=false requests the signature along with the value.
            String playerUID = profileObj.get("id").getAsString();
            String textureUrl = "https://sessionserver.mojang.com/session/minecraft/profile/" + playerUID
                    + "?unsigned=false";

            return getAsync(textureUrl).thenApply(textureResult -> {
                JsonObject textureObj = gson.fromJson(textureResult, JsonObject.class);
                if (textureObj != null && textureObj.has("properties")) {
                    JsonArray properties = textureObj.getAsJsonArray("properties");
                    if (properties.size() > 0) {
                        JsonObject property = properties.get(0).getAsJsonObject();
                        String texture = property.get("value").getAsString();
                        String signature = property.get("signature").getAsString();
                        // Example: the id 0123456789abcdef0123456789abcdef becomes
                        // 01234567-89ab-cdef-0123-456789abcdef, the form UUID.fromString accepts.
                        UUID uuid = UUID.fromString(
                                playerUID.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                        MojangSkin skin = new MojangSkin(uuid, name, texture, signature);
                        skins.put(playerName, skin);
                        return skin;
                    }
                }

                MojangSkin defaultSkin = new MojangSkin(null, name, null, null);
                skins.put(playerName, defaultSkin);
                return defaultSkin;
            });
        }).exceptionally(ex -> {
            MojangSkin defaultSkin = new MojangSkin(null, name, null, null);
            skins.put(playerName, defaultSkin);
            return defaultSkin;
        });
    }

    @SuppressWarnings("deprecation")
    public static MojangSkin processSkin(String name) {
        // Blocks the calling thread until both WebAccessAPI lookups return.
        String playerName = name.toLowerCase();

        MojangSkin cachedSkin = skins.getIfPresent(playerName);
        EvvaLiaHolder.getInstance().getLoggingProvider();
        if (cachedSkin != null) {
            return cachedSkin;
        }

        String result = WebAccessAPI
                .getResultAsString("https://api.mojang.com/users/profiles/minecraft/" + playerName, 1);

        Gson g = new Gson();
        // There is no catch on this path, so malformed JSON, or a property missing value or
        // signature, throws to the caller instead of yielding the empty skin.
        JsonObject obj = g.fromJson(result, JsonObject.class);
        if (obj == null || !obj.has("id")) {
            MojangSkin mojangSkin = new MojangSkin(null, name, null, null);
            skins.put(playerName, mojangSkin);
            return mojangSkin;
        }

        String playerUID = obj.get("id").getAsString();
        String texture_request = WebAccessAPI.getResultAsString(
                "https://sessionserver.mojang.com/session/minecraft/profile/" + playerUID + "?unsigned=false", 2);
        // As in the async path, a null or property-less session response yields the empty skin.
        JsonObject textureObj = g.fromJson(texture_request, JsonObject.class);
        JsonArray properties = textureObj == null || !textureObj.has("properties") ? new JsonArray()
                : textureObj.getAsJsonArray("properties");
        if (properties.size() > 0) {
            JsonObject property = properties.get(0).getAsJsonObject();
            String texture = property.get("value").getAsString();
            String signature = property.get("signature").getAsString();
            UUID uuid = UUID
                    .fromString(playerUID.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
            MojangSkin skin = new MojangSkin(uuid, name, texture, signature);
            skins.put(playerName, skin);
            return skin;
        }
        MojangSkin mojangSkin = new MojangSkin(null, name, null, null);
        skins.put(playerName, mojangSkin);
        return mojangSkin;
    }

    /**
     * Drops every entry, including cached empty results, so the next processSkin call queries the
     * services again.
     */
    public static void clearCache() {
        if (skins == null)
            return;
        skins.invalidateAll();
    }

    /**
     * An instance counts as lacking a real skin when any of its four fields is null.
     */
    private boolean isCracked() {
        return mojangPlayerUID == null
                || playerName == null
                || textureBase64 == null
                || certificateBase64 == null;
    }

    public UUID getMojangPlayerUID() {
        return mojangPlayerUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getTextureBase64() {
        return textureBase64;
    }

    public String getCertificateBase64() {
        return certificateBase64;
    }
}
