// Stand-in for the 1.8 R3 server internals (NMS, not served here): a text component, kept in its JSON
// form ({"text": ...} when made from a plain text), with its style and parts as they are given.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatComponentText implements IChatBaseComponent {
    final JsonElement json;

    public ChatComponentText(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        this.json = json;
    }

    ChatComponentText(JsonElement json) {
        this.json = json;
    }

    @Override
    public String getText() {
        return text(json);
    }

    // A component is a plain string or an object with its text and its "extra" parts.
    private static String text(JsonElement json) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        JsonObject object = json.getAsJsonObject();
        StringBuilder text = new StringBuilder(object.has("text") ? object.get("text").getAsString() : "");
        if (object.has("extra")) {
            object.getAsJsonArray("extra").forEach(part -> text.append(text(part)));
        }
        return text.toString();
    }
}
