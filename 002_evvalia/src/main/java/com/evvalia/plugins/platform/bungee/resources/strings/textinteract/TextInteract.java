/*
 * Builds chat messages out of an ordered list of segments, each holding raw text with '&' or '§'
 * codes plus an optional click action and hover component. Builder methods rebuild that list in
 * place: hoverEvent and clickEvent put one action on every current segment, append adds another
 * builder's segments, and replace splits plain segments around a word and splices in another
 * builder's segments. send parses each segment for gradients and legacy codes. Java clients get an
 * Adventure component, and Bedrock clients get a legacy string with click values written into the
 * text. addButton uses a button's id as the word to replace.
 */
package com.evvalia.plugins.platform.bungee.resources.strings.textinteract;

import com.evvalia.core.platform.bungee.EvvaLiaHolder;
import com.evvalia.core.platform.bungee.cache.CacheUser;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.TextComponent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.ClickEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.HoverEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.format.TextColor;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class TextInteract {

    /**
     * Group 1 and group 4 are the start and end colours, each with an optional '#', and group 3 is
     * the enclosed text. The lazy match keeps two gradients on one line apart, e.g.
     * "<gradient:#FF0000>Hi</gradient:0000FF>", in any letter case.
     */
    private static final Pattern GRADIENT_PATTERN = Pattern.compile(
            "<GRADIENT:(#?([A-Fa-f0-9]{6}))>(.*?)</GRADIENT:(#?([A-Fa-f0-9]{6}))>",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Matches the run of '§' or '&' codes at the very end of a string, e.g. "§a§l" in "Hi §a§l".
     */
    private static final Pattern TRAILING_FORMAT_PATTERN = Pattern.compile(
            "(?:[§&][0-9A-FK-ORa-fk-or])+\\z",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Parses '&' codes, and hexColors lets it accept hex colour codes as well.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder()
                    .character('&')
                    .hexColors()
                    .build();

    /**
     * Fields are final, so the builders create new segments instead of editing old ones.
     */
    @Getter
    public static class Segment {
        final String raw;
        final ClickEvent click;
        final Component hover;
        final SegmentOptions options;

        Segment(String raw) {
            this(raw, null, null, null);
        }

        Segment(String raw, ClickEvent click, Component hover) {
            this(raw, click, hover, null);
        }

        Segment(String raw, ClickEvent click, Component hover, SegmentOptions options) {
            this.raw = raw;
            this.click = click;
            this.hover = hover;
            // Null options become defaults, with bedrockModifier true.
            this.options = options != null ? options : new SegmentOptions();
        }

        /**
         * The hover and click apply to the whole parsed segment, gradient pieces included.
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

        public static class SegmentOptions {

            /**
             * When true, send writes the click value into a Bedrock player's text. When false,
             * only the label is sent.
             */
            public boolean bedrockModifier = true;

            public SegmentOptions bedrockModifier(boolean bedrockModifier) {
                this.bedrockModifier = bedrockModifier;
                return this;
            }
        }

    }

    /**
     * List order is render order. The list starts as one plain segment holding the constructor's
     * message.
     */
    private final List<Segment> segments = new ArrayList<>();

    public TextInteract(@NotNull String message) {
        this(null, message);
    }

    public TextInteract(String id, @NotNull String message) {
        this.id = id;
        segments.add(new Segment(message));
    }

    /**
     * Each line is parsed for gradients and codes, and the lines are joined with newline
     * components. Every current segment, including ones added by append, replace or addButton,
     * takes this hover in place of any earlier one while keeping its click and options. Segments
     * appended later do not get it.
     */
    public TextInteract hoverEvent(List<String> lines) {
        TextComponent.Builder hoverBuilder = Component.text();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) hoverBuilder.append(Component.text("\n"));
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
     * Works the same as the list version, for inline lines.
     */
    public TextInteract hoverEvent(@NotNull String... lines) {
        TextComponent.Builder hoverBuilder = Component.text();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) hoverBuilder.append(Component.text("\n"));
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

    public TextInteract clickEvent(@NotNull Action action,
                                   @NotNull String command) {
        // The click value is written into Bedrock text by default.
        clickEvent(action, command, true);
        return this;
    }

    /**
     * The action maps to Adventure by constant name. Every current segment gets this click, and
     * its options are replaced by fresh ones, dropping earlier option settings.
     */
    public TextInteract clickEvent(@NotNull Action action,
                                   @NotNull String command,
                                   boolean bedrockModifier) {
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
     * Adds the other builder's segment objects themselves, in order, and leaves the other
     * builder's list as it was.
     */
    public TextInteract append(@NotNull TextInteract other) {
        segments.addAll(other.segments);
        return this;
    }

    public TextInteract replace(@NotNull String word,
                                @NotNull TextInteract replacement) {
        // An empty word would be found at index 0 forever, so the loop below would never end.
        if (word.isEmpty()) return this;
        List<Segment> out = new ArrayList<>();
        for (Segment seg : segments) {
            // Segments that already carry a click or hover are kept whole. Only plain text is
            // split, so inserted buttons are not searched again here.
            if (seg.click != null || seg.hover != null) {
                out.add(seg);
                continue;
            }
            String rem = seg.raw;
            int idx;
            while ((idx = rem.indexOf(word)) != -1) {
                String before = rem.substring(0, idx);
                // carry trailing colour/format codes over to the replacement text
                Matcher m = TRAILING_FORMAT_PATTERN.matcher(before);
                String prefix = "";
                int prefixLen = 0;
                if (m.find()) {
                    prefix = m.group();
                    prefixLen = prefix.length();
                }
                // Example: for "Hi &a{x}!" with the word "{x}", before is "Hi &a", the prefix is
                // "&a", and "Hi " becomes its own segment. Each replacement segment then starts
                // with "&a", so the code is not left dangling.
                String actualBefore = before.substring(0, before.length() - prefixLen);
                if (!actualBefore.isEmpty()) {
                    out.add(new Segment(actualBefore));
                }
                for (Segment rep : replacement.segments) {
                    out.add(new Segment(prefix + rep.raw, rep.click, rep.hover, rep.options));
                }
                // The search resumes after the match, so inserted text is never scanned again; that
                // text keeps the styling that was active before the match.
                String after = rem.substring(idx + word.length());
                // If nothing follows the match, rem stays empty and no trailing segment is added.
                // Otherwise the tail is prefixed with the result of the shared commons lastFormat
                // helper applied to before.
                rem = after.isEmpty() ? after : com.evvalia.plugins.platform.commons.resources.textinteract.TextInteract.lastFormat(before) + after;
            }
            // This is the remaining tail, or the whole raw text when the word never occurs.
            if (!rem.isEmpty()) {
                out.add(new Segment(rem));
            }
        }
        segments.clear();
        segments.addAll(out);
        return this;
    }

    public void send(@NotNull ProxiedPlayer player) {
        TextComponent.Builder full = Component.text();
        for (Segment s : segments) {
            full.append(s.buildComponent());
        }
        Component built = full.build();

        if (CacheUser.isBedrock(player)) {
            // Bedrock clients get plain legacy text with the click value written inline
            StringBuilder sb = new StringBuilder();
            for (Segment s : segments) {
                // Each segment is parsed again through the gradient and code parser, then written
                // out as '§' legacy text.
                String raw = s.raw == null ? "" : LegacyComponentSerializer.legacySection().serialize(buildFullComponent(s.raw));
                if (s.click != null) {
                    String cmd = s.click.value();
                    if (cmd == null) cmd = "";
                    if (s.options.bedrockModifier) {
                        // Any "{...}" run in the label is replaced by the click value, e.g. "Run
                        // {cmd}" with "/spawn" gives "Run /spawn". Otherwise the value is added
                        // after a reset as grey italic text, e.g. "Vote§r§7§o(/vote)".
                        // quoteReplacement keeps '$' and '\' in the value literal.
                        if (raw.contains("{") && raw.contains("}")) {
                            String replaced = raw.replaceAll(
                                    "\\{[^}]+\\}",
                                    Matcher.quoteReplacement(cmd)
                            );
                            sb.append(replaced);
                        } else {
                            sb.append(raw + "§r§7§o(" + cmd + ")");
                        }
                    } else {
                        // With the modifier off, only the label is sent and the click is dropped.
                        sb.append(raw);
                    }
                } else {
                    sb.append(raw);
                }
            }
            String text = sb.toString();
            player.sendMessage(text);
        } else {
            EvvaLiaHolder.getAdventure().player(player).sendMessage(built);
        }
    }

    /**
     * '§' is turned into '&' so both code styles go through LEGACY. Text between gradient tags
     * becomes per-character colours, text outside them is parsed as legacy, and the pieces are
     * appended in order. Codes written before a gradient are parsed with their own piece, not with
     * the gradient.
     */
    private static Component buildFullComponent(@NotNull String message) {
        String work = message.replace('§', '&');
        Matcher m = GRADIENT_PATTERN.matcher(work);
        int last = 0;
        TextComponent.Builder cb = Component.text();
        while (m.find()) {
            String pre = work.substring(last, m.start());
            if (!pre.isEmpty()) cb.append(deserializeLegacy(pre));
            String text = m.group(3);
            String c1 = m.group(1);
            String c2 = m.group(4);
            cb.append(createGradientComponent(text, c1, c2));
            last = m.end();
        }
        // Appends whatever follows the last gradient, or the whole message when there was none.
        if (last < work.length()) {
            String rem = work.substring(last);
            if (!rem.isEmpty()) cb.append(deserializeLegacy(rem));
        }
        return cb.build();
    }

    private static Component deserializeLegacy(@NotNull String s) {
        return LEGACY.deserialize(s);
    }

    /**
     * Each RGB channel moves linearly from the start colour to the end colour across the visible
     * characters. Example: "abc" from FF0000 to 0000FF gives fractions 0, 0.5 and 1, so the
     * colours are (255,0,0), (128,0,128) and (0,0,255), since round(127.5) is 128. A single
     * character takes the start colour, and empty text gives an empty component.
     */
    private static Component createGradientComponent(@NotNull String text,
                                                     @NotNull String rawStart,
                                                     @NotNull String rawEnd) {
        String s = rawStart.startsWith("#") ? rawStart : "#" + rawStart;
        String e = rawEnd.startsWith("#") ? rawEnd : "#" + rawEnd;
        Component base = LEGACY.deserialize(text);
        int r1 = Integer.parseInt(s.substring(1, 3), 16);
        int g1 = Integer.parseInt(s.substring(3, 5), 16);
        int b1 = Integer.parseInt(s.substring(5, 7), 16);
        int r2 = Integer.parseInt(e.substring(1, 3), 16);
        int g2 = Integer.parseInt(e.substring(3, 5), 16);
        int b2 = Integer.parseInt(e.substring(5, 7), 16);
        // '&' codes are removed so they neither get a colour nor shift the steps. The style parsed
        // from the full text is then merged onto every character.
        String plain = text.replaceAll("&[0-9A-FK-ORa-fk-or]", "");
        char[] chs = plain.toCharArray();
        TextComponent.Builder gb = Component.text();
        for (int i = 0; i < chs.length; i++) {
            double frac = chs.length == 1 ? 0 : (double) i / (chs.length - 1);
            int rr = (int) Math.round(r1 + (r2 - r1) * frac);
            int gg = (int) Math.round(g1 + (g2 - g1) * frac);
            int bb = (int) Math.round(b1 + (b2 - b1) * frac);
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

        /**
         * Uses valueOf on this constant's name, so each constant must share its name with an
         * Adventure action.
         */
        public ClickEvent.Action asAdventure() {
            return ClickEvent.Action.valueOf(name());
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public Iterable<? extends Segment> getSegments() {
        return segments;
    }

    @Getter
    private String id;

    /**
     * The section's "name" becomes the label, and its "description" becomes a single hover line.
     */
    public static TextInteract button(String id, ConfigurationSection section, String command) {
        String text = section.getString("name");
        String description = section.getString("description");
        return button(id, text, description, command);
    }

    public static TextInteract button(String id, String text, String hoverEvent, String command) {
        // A null hover text means the button gets no hover.
        return button(id, text, hoverEvent == null ? Collections.<String>emptyList() : Collections.singletonList(hoverEvent), command);
    }

    public static TextInteract button(String id, String text, List<String> hoverEvent, String command) {
        TextInteract textInteract = new TextInteract(id, text);
        // A hover is added only for a non-empty list, and a RUN_COMMAND click only for a non-null
        // command.
        if(hoverEvent != null && !hoverEvent.isEmpty()) textInteract.hoverEvent(hoverEvent);
        if(command != null) textInteract.clickEvent(Action.RUN_COMMAND, command);
        return textInteract;
    }

    public TextInteract addButton(TextInteract... textInteracts) {
        // copy is this same builder, so the message is changed in place and returned. Each button
        // is spliced in where its id occurs, e.g. "Pick {yes}" with a button whose id is "{yes}".
        // Buttons with a null id are skipped.
        TextInteract copy = this;
        for(TextInteract t : textInteracts) {
            if(t.getId() != null) copy.replace(t.getId(), t);
        }
        return copy;
    }
}
