/*
 * Package-private contract for objects that write themselves to a Gson JsonWriter.
 */
package com.evvalia.plugins.platform.bukkit.resources.chatty.json.fanciful;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

interface JsonRepresentedObject {
    void writeJson(JsonWriter writer) throws IOException;
}
