package com.evvalia.plugins.platform.bukkit.resources.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the frames of a rainbow text animation: each frame colours the text's characters with the
 * cycle of rainbow colours, shifted by one colour per frame.
 */
public class RainbowAnimationGenerator {

    private static final String[] COLORS = {"§c", "§6", "§e", "§a", "§b", "§9", "§d"};

    public static List<String> getRainbow(String text, int frames, boolean bold) {
        List<String> result = new ArrayList<>();
        for (int frame = 0; frame < frames; frame++) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                builder.append(COLORS[(i + frame) % COLORS.length]);
                if (bold) builder.append("§l");
                builder.append(text.charAt(i));
            }
            result.add(builder.toString());
        }
        return result;
    }
}
