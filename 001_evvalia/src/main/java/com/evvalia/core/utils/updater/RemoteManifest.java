package com.evvalia.core.utils.updater;

import com.google.gson.JsonObject;

/**
 * What the product API tells of one product: its id, name, download address and version.
 */
public class RemoteManifest {

    private String id;
    private String name;
    private String downloadUrl;
    private String version;

    public static RemoteManifest fromJson(JsonObject json) {
        RemoteManifest manifest = new RemoteManifest();
        manifest.setId(json.has("id") ? json.get("id").getAsString() : null);
        manifest.setName(json.has("name") ? json.get("name").getAsString() : null);
        manifest.setDownloadUrl(json.has("downloadUrl") ? json.get("downloadUrl").getAsString() : "");
        manifest.setVersion(json.has("version") ? json.get("version").getAsString() : null);
        return manifest;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
