package com.evvalia.plugins.platform.commons.resources;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plain HTTP GET requests. A request that fails or is answered with an error status gives null.
 */
public class WebAccessAPI {

    private static HttpURLConnection open(String url, int timeoutSeconds) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        connection.setRequestProperty("User-Agent", "EvvaLia");
        return connection;
    }

    public static String getResultAsString(String url, int timeoutSeconds) {
        try {
            HttpURLConnection connection = open(url, timeoutSeconds);
            if (connection.getResponseCode() / 100 != 2) return null;
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static Object getResultAsJson(String url, int timeoutSeconds, Class<?> type) {
        String result = getResultAsString(url, timeoutSeconds);
        return result == null ? null : new Gson().fromJson(result, type);
    }

    public static boolean downloadFile(String url, File file) {
        try {
            HttpURLConnection connection = open(url, 30);
            if (connection.getResponseCode() / 100 != 2) return false;
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
