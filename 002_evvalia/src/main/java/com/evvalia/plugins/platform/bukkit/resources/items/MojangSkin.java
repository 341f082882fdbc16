/*
 * Resolves a player name to a signed skin texture through Mojang's public web APIs, and caches the
 * result per lower-cased name in a shared static cache. Both lookup paths, the blocking
 * processSkin and the future-returning processSkinAsync, follow the same order. They read the
 * cache first, then ask the profile endpoint for the account id, then ask the session server for
 * that id's signed properties. A failure is stored as a placeholder whose UUID, texture and
 * signature are null, so a failed name is not fetched again until clearCache runs. A fixed
 * fallback skin is kept apart from the cache and handed out by getDefaultSkin.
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

public class MojangSkin {


    /**
     * Keyed by the lower-cased name. The builder sets no size or expiry limit, so entries stay
     * until clearCache, placeholders included. Concurrent lookups of the same uncached name each
     * fetch, and the later put wins.
     */
    private static final Cache<String, MojangSkin> skins = Caffeine.newBuilder().build();
    private static final Gson gson = new Gson();

    /**
     * Null here, together with null texture and signature, marks a placeholder left by a failed
     * lookup.
     */
    private final UUID mojangPlayerUID;
    private final String playerName;
    /**
     * Base64 value of the first session-server property, paired with its signature in
     * certificateBase64.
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
     * Checks the lower-cased name, the key the lookups store under.
     */
    public static boolean hasCache(String playerName) {
        return skins.asMap().containsKey(playerName.toLowerCase());
    }

    /**
     * Returns null when the name was never looked up or the cache was cleared; a cached
     * placeholder counts as present and is returned.
     */
    public static MojangSkin getFromCache(String name) {
        return skins.getIfPresent(name.toLowerCase());
    }

    /**
     * Runs on the common fork-join pool because no executor is passed. The future completes with
     * the whole body, its lines joined without separators. It completes with null on a non-200
     * status or any exception, including the 5-second connect and read timeouts, instead of
     * completing exceptionally.
     */
    private static CompletableFuture<String> getAsync(String urlString) {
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
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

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
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public static CompletableFuture<MojangSkin> processSkinAsync(String name) {
        String playerName = name.toLowerCase();
        MojangSkin cachedSkin = skins.getIfPresent(playerName);
        if (cachedSkin != null) {
            return CompletableFuture.completedFuture(cachedSkin);
        }

        String profileUrl = "https://api.mojang.com/users/profiles/minecraft/" + playerName;

        return getAsync(profileUrl).thenCompose(profileResult -> {
            // Gson returns null for a null body, so a failed request falls into the placeholder
            // branch below.
            JsonObject profileObj = gson.fromJson(profileResult, JsonObject.class);
            if (profileObj == null || !profileObj.has("id")) {
                MojangSkin defaultSkin = new MojangSkin(null, name, null, null);
                skins.put(playerName, defaultSkin);
                return CompletableFuture.completedFuture(defaultSkin);
            }

            String playerUID = profileObj.get("id").getAsString();
            // unsigned=false asks the session server to return the signature along with the
            // texture value.
            String textureUrl = "https://sessionserver.mojang.com/session/minecraft/profile/" + playerUID + "?unsigned=false";

            return getAsync(textureUrl).thenApply(textureResult -> {
                JsonObject textureObj = gson.fromJson(textureResult, JsonObject.class);

                if (textureObj != null && textureObj.has("properties")) {
                    JsonArray properties = textureObj.getAsJsonArray("properties");
                    if (properties.size() > 0) {
                        JsonObject property = properties.get(0).getAsJsonObject();
                        String texture = property.get("value").getAsString();
                        String signature = property.get("signature").getAsString();

                        // The profile id comes without hyphens. The regex regroups its 32
                        // characters as 8-4-4-4-12 so UUID.fromString accepts it, e.g.
                        // 0123456789abcdef0123456789abcdef becomes
                        // 01234567-89ab-cdef-0123-456789abcdef.
                        UUID uuid = UUID.fromString(playerUID.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                        // The cache key is lower-cased, but the stored name keeps the caller's
                        // casing.
                        MojangSkin skin = new MojangSkin(uuid, name, texture, signature);
                        skins.put(playerName, skin);
                        return skin;
                    }
                }

                // Reached for a null body, a body without properties, or an empty properties
                // array; the placeholder is cached just like a success.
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

    /**
     * Blocking counterpart that makes both requests on the calling thread through WebAccessAPI.
     * Nothing here catches parse errors. Malformed JSON, or a property lacking value or signature,
     * reaches the caller as an exception, and nothing is cached.
     */
    public static MojangSkin processSkin(String name) {
        // Check Cache
        String playerName = name.toLowerCase();
        MojangSkin cachedSkin = skins.getIfPresent(playerName);
        EvvaLiaHolder.getInstance().getLoggingProvider();
        if (cachedSkin != null) {
            return cachedSkin;
        }

        String result = WebAccessAPI.getResultAsString("https://api.mojang.com/users/profiles/minecraft/" + playerName, 1);
        Gson g = new Gson();
        JsonObject obj = g.fromJson(result, JsonObject.class);
        if (obj != null && obj.has("id")) {
            String playerUID = obj.get("id").getAsString();
            String textureRequest = WebAccessAPI.getResultAsString("https://sessionserver.mojang.com/session/minecraft/profile/" + playerUID + "?unsigned=false", 2);
            JsonObject textureObj = g.fromJson(textureRequest, JsonObject.class);
            // A null body, or one without properties, leads to the placeholder branch.
            JsonArray properties = textureObj == null ? null : textureObj.getAsJsonArray("properties");
            if (properties != null && properties.size() > 0) {
                JsonObject property = properties.get(0).getAsJsonObject();
                String texture = property.get("value").getAsString();
                String signature = property.get("signature").getAsString();
                UUID uuid = UUID.fromString(playerUID.replaceAll("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                MojangSkin skin = new MojangSkin(uuid, name, texture, signature);
                skins.put(playerName, skin);
                return skin;
            } else {
                MojangSkin mojangSkin = new MojangSkin(null, name, null, null);
                skins.put(playerName, mojangSkin);
                return mojangSkin;
            }
        }
        MojangSkin mojangSkin = new MojangSkin(null, name, null, null);
        skins.put(playerName, mojangSkin);
        return mojangSkin;
    }

    public static void clearCache() {
       if (skins == null) {
            return; // No cache to clear
        }
        // Drops every entry, so the next lookup of any name goes back to the network, including
        // names cached as placeholders.
        skins.invalidateAll();
    }

    private boolean isCracked() {
        return mojangPlayerUID == null || playerName == null || textureBase64 == null || certificateBase64 == null;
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

    /**
     * Created once per class load with a random UUID, so its id changes between runs; it is never
     * put into the skins cache.
     */
    private static final MojangSkin defaultSkin = new MojangSkin(UUID.randomUUID(), "Steve",
            "ewogICJ0aW1lc3RhbXAiIDogMTc1NTg3NTc3NTc0MCwKICAicHJvZmlsZUlkIiA6ICJlZGUyYzdhMGFjNjM0MTNiYjA5ZDNmMGJlZTllYzhlYyIsCiAgInByb2ZpbGVOYW1lIiA6ICJ0aGVEZXZKYWRlIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzNlZjAyNGQ4NzVjNzhjYmI0YmE1ZTEzYjljZmYxOTJhYmFhOTU1NzE3MDVhMTkzMmYzMDFkNzQzOThjOWIzOTQiCiAgICB9CiAgfQp9",
            "HUX6AId1hJvIXF1fUcD5Q+JdUZhNIeGuD3jKqPpDijsbLgjNUZBbnSEn+O4a4DeAtMN+01GWNPrEFXb0Q99J8VUiBrFzt9XfJgEuwuq62XWgNKegP3jIPYcn0kzEWHzdj5nAhDNIKFo7xghF5a1fo7JSh9+aEuT1H9PwW+4LMBSrR4fTWbkJaK5ltspbpvBES3wa57CYgd25MTZU4yaRCYDpuQrszdJLRH4BEPZmNr/Ea3sMbVAvNNf168lIo+F3DbwxPvNOzfbuIhIIdl/KB4sZT3rhw4rxS/WRoGlYsHg08P9IIzOTwW/R232U3bE3ujIFxkCQaTmId7dL1BnpAH6b2+Q3wAxQoib21C6Xk5JW/X53QzLPMqo6vc+9mHfXMGJeUsvm9Xje+bjXaFQCMXLL/jCGTkKIAGjAjIDVCYdShmpgoSytAa4HENm8wvSoc61nhWNtMYzNtpuhkNCPZuPjCZzurShsVky21kXVe3HnfhEQfgm9g123Hl7IFa+REfOF+oVXOCsq6o8uX9VDXgCBzFZ4mFGsyuipEh3SR+a37Aq3s+yMZeEPEi+8/EZrspm+9M0Izcng8XBGHpPP/O2Z4CRE0YmHtt3KjicvX64KYV8knbNkBMuyOprxx10W0bA7Eb8v9xEUPLtlxU6vpHF9v70FkdxzVVniVzZxj34=");

    public static MojangSkin getDefaultSkin() {
        return defaultSkin;
    }

    /**
     * getTexture and getValue return the same field as getTextureBase64, and getSignature and
     * getCertificate mirror getCertificateBase64.
     */
    public String getTexture() {
        return textureBase64;
    }

    public String getSignature() {
        return certificateBase64;
    }

    public String getCertificate() {
        return certificateBase64;
    }

    public String getValue() {
        return textureBase64;
    }
}
