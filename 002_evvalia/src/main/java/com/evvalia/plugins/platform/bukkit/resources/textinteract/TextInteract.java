/*
 * Turns legacy '&' or '§' coded strings, which may hold gradient tags, into chat components, and
 * sends them to a Bukkit player as interactive messages. A TextInteract keeps an ordered list of
 * Segments. hoverEvent and clickEvent rebuild every segment with the new event. append
 * concatenates another message's segments. replace splits plain segments around a word and splices
 * another message's segments in its place. send renders each segment, joins them, serializes the
 * result to MiniMessage and passes the string to the commons TextInteract.send. The button
 * factories tag a message with an id, which addButton then uses as the placeholder word to
 * replace.
 */
package com.evvalia.plugins.platform.bukkit.resources.textinteract;

import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.TextComponent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.ClickEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.HoverEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.format.TextColor;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@Deprecated
public class TextInteract {

    /**
     * Groups 1 and 4 capture the start and end colors, each with an optional '#', and group 3
     * captures the text between them. The lazy match ends at the nearest closing tag, and
     * CASE_INSENSITIVE lets lowercase tags match too.
     */
    private static final Pattern GRADIENT_PATTERN = Pattern.compile(
            "<GRADIENT:(#?([A-Fa-f0-9]{6}))>(.*?)</GRADIENT:(#?([A-Fa-f0-9]{6}))>",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches only a run of section-sign or '&' codes at the very end of the input.
     */
    private static final Pattern TRAILING_FORMAT_PATTERN = Pattern.compile(
            "(?:[§&][0-9A-FK-ORa-fk-or])+\\z",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * This serializer reads only '&' codes, so buildFullComponent converts '§' to '&' before any
     * text reaches it, and hexColors lets it read hex color codes as well.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .build();

    /**
     * This returns the internal list itself, so a caller iterating it sees the segments as they
     * are at that moment.
     */
    public Iterable<? extends Segment> getSegments() {
        return segments;
    }

    /**
     * A Segment is immutable: its fields are final, so every modifier method builds new Segments
     * instead of changing existing ones.
     */
    public static class Segment {
        @Getter
        final String raw;
        @Getter
        final ClickEvent click;
        @Getter
        final Component hover;
        final SegmentOptions options;

        Segment(String raw) {
            this(raw, null, null, null);
        }

        Segment(String raw, ClickEvent click, Component hover) {
            this(raw, click, hover, null);
        }

        Segment(String raw, ClickEvent click, Component hover, SegmentOptions options) {
            this.raw   = raw;
            this.click = click;
            this.hover = hover;
            // When options are null, the segment falls back to a default SegmentOptions with
            // bedrockModifier set to true.
            this.options = options != null ? options : new SegmentOptions();
        }

        /**
         * The hover and click are set on the outer component that wraps the parsed text, so they
         * cover every styled child of this segment.
         */
        Component buildComponent() {
            Component base = buildFullComponent(raw);
            if (hover != null) {
                base = base.hoverEvent(HoverEvent.showText(hover));
            }
            if (click != null) {
                base = base.clickEvent(click);
            }
            return base;
        }

        public SegmentOptions getOptions() {
            return options;
        }

        public static class SegmentOptions {
            /**
             * This defaults to true, the same value the two-argument clickEvent passes.
             */
            public boolean bedrockModifier = true;

            public SegmentOptions bedrockModifier(boolean bedrockModifier) {
                this.bedrockModifier = bedrockModifier;
                return this;
            }
        }

    }

    /**
     * Segments are rendered in list order, and the constructor starts the list with one segment
     * holding the whole message.
     */
    private final List<Segment> segments = new ArrayList<>();

    /**
     * When this message is passed to addButton, this id is the word that gets replaced.
     */
    @Getter
    private String id;

    public TextInteract(@NotNull String message){
        this(null, message);
    }
    public TextInteract(String id, @NotNull String message){
        this.id = id;
        segments.add(new Segment(message));
    }

    /**
     * Each line is parsed like message text, and newline components join the lines. The one
     * resulting hover replaces any earlier hover on every segment, while click and options are
     * kept. An empty list yields an empty hover component.
     */
    public TextInteract hoverEvent(List<String> lines) {
        TextComponent.Builder hoverBuilder = Component.text();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                hoverBuilder.append(Component.text("\n"));
            }
            hoverBuilder.append(buildFullComponent(lines.get(i)));
        }
        Component hoverComp = hoverBuilder.build();

        List<Segment> updated = new ArrayList<>();
        for (Segment s : segments) {
            updated.add(new Segment(s.raw, s.click, hoverComp, s.options));
        }
        segments.clear();
        segments.addAll(updated);
        return this;
    }

    /**
     * This behaves the same as the List overload.
     */
    public TextInteract hoverEvent(@NotNull String... lines) {
        TextComponent.Builder hoverBuilder = Component.text();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                hoverBuilder.append(Component.text("\n"));
            }
            hoverBuilder.append(buildFullComponent(lines[i]));
        }
        Component hoverComp = hoverBuilder.build();

        List<Segment> updated = new ArrayList<>();
        for (Segment s : segments) {
            updated.add(new Segment(s.raw, s.click, hoverComp, s.options));
        }
        segments.clear();
        segments.addAll(updated);
        return this;
    }

    public TextInteract clickEvent(@NotNull Action action, @NotNull String command) {
        return clickEvent(action, command, true);
    }
    /**
     * Each segment gets a fresh SegmentOptions, so any options it had before are dropped and only
     * this flag is kept, while its hover is preserved.
     */
    public TextInteract clickEvent(@NotNull Action action, @NotNull String command, boolean bedrockModifier) {
        ClickEvent ck = ClickEvent.clickEvent(action.asAdventure(), command);
        List<Segment> updated = new ArrayList<>();
        for (Segment s : segments) {
            updated.add(new Segment(s.raw, ck, s.hover, new Segment.SegmentOptions().bedrockModifier(bedrockModifier)));
        }
        segments.clear();
        segments.addAll(updated);
        return this;
    }

    /**
     * The Segment objects are shared with other, which is harmless because they are immutable and
     * later calls on either message only rebuild that message's own list.
     */
    public TextInteract append(@NotNull TextInteract other) {
        segments.addAll(other.segments);
        return this;
    }

    public TextInteract replace(@NotNull String word, @NotNull TextInteract replacement) {
        // An empty word would make indexOf return 0 on every pass, so the while loop below would
        // never end.
        if (word.isEmpty()) {
            return this;
        }
        List<Segment> out = new ArrayList<>();
        for (Segment seg : segments) {
            // Segments that already carry a click or hover are not searched, so the word is left
            // in them unchanged.
            if (seg.click != null || seg.hover != null) {
                out.add(seg);
                continue;
            }
            String rem = seg.raw;
            int idx;
            // For example, with rem "&aX &bNAME!" and word "NAME", before is "&aX &b". The
            // trailing "&b" becomes the prefix, "&aX " becomes a plain segment, each replacement
            // segment gets "&b" in front, and "!" continues the loop.
            while ((idx = rem.indexOf(word)) != -1) {
                String before = rem.substring(0, idx);

                // format codes right before the word are carried over onto the replacement
                Matcher m = TRAILING_FORMAT_PATTERN.matcher(before);
                String prefix = "";
                int prefixLen = 0;
                if (m.find()) {
                    prefix = m.group();
                    prefixLen = prefix.length();
                }

                // The trailing codes are removed from the plain text here so that they appear only
                // once, at the front of the replacement.
                String actualBefore = before.substring(0, before.length() - prefixLen);
                if (!actualBefore.isEmpty()) {
                    out.add(new Segment(actualBefore));
                }

                for (Segment rep : replacement.segments) {
                    out.add(new Segment(prefix + rep.raw, rep.click, rep.hover, rep.options));
                }
                // The text after the match keeps the styling that was active before it.
                String after = rem.substring(idx + word.length());
                // An empty remainder stays empty, so the check below adds no segment made only of
                // format codes.
                rem = after.isEmpty() ? after : com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract.lastFormat(before) + after;
            }
            if (!rem.isEmpty()) {
                out.add(new Segment(rem));
            }
        }
        segments.clear();
        segments.addAll(out);
        return this;
    }

    /**
     * The joined component is serialized to a MiniMessage string, and the commons send receives
     * that string, not the component.
     */
    public void send(@NotNull Player player) {
        TextComponent.Builder full = Component.text();
        for (Segment s : segments) {
            full.append(s.buildComponent());
        }
        Component built = full.build();
        com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract.send(player, MiniMessage.miniMessage().serialize(built));
    }

    /**
     * The text between gradient matches goes through the legacy serializer, and each match becomes
     * a per-character gradient. For "&aHi <GRADIENT:ff0000>ab</GRADIENT:0000ff>", "&aHi " is
     * deserialized normally and "ab" is colored from red to blue.
     */
    private static Component buildFullComponent(@NotNull String message) {
        String work = message.replace('§', '&');
        Matcher m = GRADIENT_PATTERN.matcher(work);
        int last = 0;
        TextComponent.Builder cb = Component.text();

        while (m.find()) {
            String pre = work.substring(last, m.start());
            if (!pre.isEmpty()) {
                cb.append(deserializeLegacy(pre));
            }
            String text = m.group(3);
            String c1 = m.group(1);
            String c2 = m.group(4);
            cb.append(createGradientComponent(text, c1, c2));
            last = m.end();
        }
        if (last < work.length()) {
            String rem = work.substring(last);
            if (!rem.isEmpty()) {
                cb.append(deserializeLegacy(rem));
            }
        }
        return cb.build();
    }

    private static Component deserializeLegacy(@NotNull String s) {
        return LEGACY.deserialize(s);
    }

    private static Component createGradientComponent(
            @NotNull String text,
            @NotNull String rawStart,
            @NotNull String rawEnd
    ) {
        // The start and end colors are normalized to a leading '#' so that the substring offsets 1
        // to 7 below always pick the three two-digit hex channels.
        String s = rawStart.startsWith("#") ? rawStart : "#" + rawStart;
        String e = rawEnd.startsWith("#") ? rawEnd : "#" + rawEnd;
        // The deserialized text is used only for its style, which is merged into each colored
        // character.
        Component base = LEGACY.deserialize(text);

        int r1 = Integer.parseInt(s.substring(1,3),16),
                g1 = Integer.parseInt(s.substring(3,5),16),
                b1 = Integer.parseInt(s.substring(5,7),16),
                r2 = Integer.parseInt(e.substring(1,3),16),
                g2 = Integer.parseInt(e.substring(3,5),16),
                b2 = Integer.parseInt(e.substring(5,7),16);

        // Format codes are stripped so that only visible characters take a gradient step. The '§'
        // signs were already turned into '&' by the caller.
        String plain = text.replaceAll("&[0-9A-FK-ORa-fk-or]", "");
        char[] chs = plain.toCharArray();
        TextComponent.Builder gb = Component.text();

        for (int i = 0; i < chs.length; i++) {
            // For the text "abc" going from ff0000 to 0000ff, frac is 0, 0.5 and 1, which gives
            // (255,0,0), then (128,0,128) because 127.5 rounds up, then (0,0,255). A single
            // character gets the start color.
            double frac = (chs.length == 1 ? 0 : (double)i/(chs.length-1));
            int rr = (int)Math.round(r1 + (r2-r1)*frac),
                    gg = (int)Math.round(g1 + (g2-g1)*frac),
                    bb = (int)Math.round(b1 + (b2-b1)*frac);
            gb.append(Component.text(String.valueOf(chs[i]))
                    .color(TextColor.color(rr, gg, bb))
                    .mergeStyle(base));
        }
        return gb.build();
    }

    public enum Action {
        OPEN_URL,
        OPEN_FILE,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        CHANGE_PAGE,
        COPY_TO_CLIPBOARD;

        public ClickEvent.Action asAdventure() {
            // The mapping is by constant name, so valueOf throws IllegalArgumentException if
            // ClickEvent.Action has no constant with the same name.
            return ClickEvent.Action.valueOf(name());
        }
    }

    /**
     * The name and description keys become the button text and a one-line hover.
     */
    public static TextInteract button(String id, ConfigurationSection section, String command) {
        String text = section.getString("name");
        String description = section.getString("description");

        return button(id, text, description, command);
    }
    public static TextInteract button(String id, String text, String hoverEvent, String command) {
        // A null description means no hover, while any non-null string becomes a single hover
        // line.
        return button(id, text, hoverEvent == null ? null : Collections.singletonList(hoverEvent), command);
    }
    /**
     * A null or empty hover list skips the hover, and a null command skips the click. Otherwise
     * the click is RUN_COMMAND with bedrockModifier set to true.
     */
    public static TextInteract button(String id, String text, List<String> hoverEvent, String command) {
        TextInteract textInteract = new TextInteract(id, text);
        if (hoverEvent != null && !hoverEvent.isEmpty())
            textInteract.hoverEvent(hoverEvent);

        if (command != null)
            textInteract.clickEvent(TextInteract.Action.RUN_COMMAND, command);

        return textInteract;
    }

    /**
     * This changes and returns this same instance, because copy is only another reference to it.
     * Each button that has an id replaces every occurrence of that id in the plain segments, and
     * buttons without an id are skipped. Inserted segments that carry a click or hover are not
     * searched by later buttons.
     */
    public TextInteract addButton(TextInteract... textInteracts) {
        TextInteract copy = this;
        for (TextInteract t : textInteracts) {
            if (t.getId() != null)
                copy.replace(t.getId(), t);
        }
        return copy;
    }

}
