package com.evvalia.core.utils;

import com.evvalia.plugins.platform.commons.resources.WebAccessAPI;

/**
 * Where the product and licence API stands. The address is a setting: the system property
 * "evvalia.api.url", by default a server on this machine.
 */
public class PlatformSettings {

    public static String getApiUrl() {
        return System.getProperty("evvalia.api.url", "http://localhost:8765");
    }

    /**
     * Whether the API answers; without it, products come from the local cache only.
     */
    public static boolean verify() {
        return WebAccessAPI.getResultAsString(getApiUrl(), 10) != null;
    }
}
