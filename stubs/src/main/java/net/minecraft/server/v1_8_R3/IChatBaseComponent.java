// Stand-in for the 1.8 R3 server internals (NMS, not served here): a chat component as the chat and
// title packets carry it, and ChatSerializer, which reads one from its JSON form and writes it back.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonParser;

public interface IChatBaseComponent {
    /** The component's text followed by that of its parts. */
    String getText();

    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return new ChatComponentText(JsonParser.parseString(json));
        }

        public static String a(IChatBaseComponent component) {
            return ((ChatComponentText) component).json.toString();
        }
    }
}
