/*
 * Builds chat messages out of ordered segments of legacy-coloured text, each of which can carry a
 * click action and hover text, and delivers them to a player on Spigot, BungeeCord or Velocity. A
 * message starts as one segment. hoverEvent and clickEvent rebuild every segment with the new
 * event. replace and addButton split plain segments around a placeholder such as {id} and splice
 * in another instance's segments. Rendering is deferred: each segment goes through its bound
 * instance's string hooks (plus its parent's), placeholders and a gradient-tag parser. Bedrock
 * players get flattened §-coded text with click values written inline; other players get the
 * component, through sendRichMessage where possible.
 */
package com.evvalia.plugins.platform.commons.resources.textinteract;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.PluginPlatform;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.kyori.text.Component;
import com.evvalia.plugins.platform.commons.resources.kyori.text.TextComponent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.ClickEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.event.HoverEvent;
import com.evvalia.plugins.platform.commons.resources.kyori.text.format.TextColor;
import com.evvalia.plugins.platform.commons.resources.kyori.text.minimessage.MiniMessage;
import com.evvalia.plugins.platform.commons.resources.kyori.text.serializer.legacy.LegacyComponentSerializer;
import com.evvalia.plugins.platform.commons.resources.player.PlatformPlayer;
import com.evvalia.plugins.platform.commons.resources.strings.StringHooks;
import com.evvalia.plugins.platform.universal.player.UniversalPlayer;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TextInteract {

  /**
   * Group 1 and group 4 are the start and end colours, each with an optional '#'. Group 3 is the
   * inner text, matched lazily, so two tags on one line stay separate. Matching ignores case, so
   * <gradient:...> also works.
   */
  private static final Pattern GRADIENT_PATTERN = Pattern.compile(
      "<GRADIENT:(#?([A-Fa-f0-9]{6}))>(.*?)</GRADIENT:(#?([A-Fa-f0-9]{6}))>", Pattern.CASE_INSENSITIVE);
  /**
   * Matches a run of § or & colour or format codes at the very end of a string. replace() uses it
   * to carry the styling in front of a placeholder into the text that replaces it.
   */
  private static final Pattern TRAILING_FORMAT_PATTERN = Pattern.compile("(?:[§&][0-9A-FK-ORa-fk-or])+\\z",
      Pattern.CASE_INSENSITIVE);
  /**
   * Parses &-prefixed colour and format codes, hex colours included. Rendering turns § into &
   * before using it.
   */
  private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder().character('&')
      .hexColors().build();

  /**
   * Returns the live segment list and not a copy.
   */
  public Iterable<? extends Segment> getSegments() {
    return this.segments;
  }

  /**
   * Holds a segment's text before hooks and placeholders are applied. Rendering uses newInteract,
   * or the enclosing instance when that is null, so the same text can render differently depending
   * on its binding.
   */
  public class Segment {

    final String raw;
    final ClickEvent click;
    /**
     * When this is a TextComponent, only its content string is kept and re-rendered through the
     * same hooks at build time. Any other component is used as is.
     */
    @Getter final Component hover;
    final SegmentOptions options;
    @Getter TextInteract newInteract;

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
      this.options = options != null ? options : new SegmentOptions();
    }

    public TextInteract interact() {
      return this.newInteract;
    }

    public Segment interact(TextInteract newInteract) {
      this.newInteract = newInteract;
      return this;
    }

    /**
     * Builds the segment's text, then attaches hover and click. For example, a hover set by
     * hoverEvent("a", "b") is the single text "a\nb", which is rendered here with the bound
     * instance's hooks.
     */
    Component buildComponent() {
      TextInteract applied = this.newInteract != null ? this.newInteract : TextInteract.this;
      Component base = buildFullComponent(applied, this.raw);
      if (this.hover != null) {
        if (this.hover instanceof TextComponent) {
          String hoverRaw = ((TextComponent) this.hover).content();
          Component hoverBuilt = buildFullComponent(applied, hoverRaw);
          base = base.hoverEvent(HoverEvent.showText(hoverBuilt));
        } else {
          base = base.hoverEvent(HoverEvent.showText(this.hover));
        }
      }
      if (this.click != null) {
        base = base.clickEvent(this.click);
      }
      return base;
    }

    /**
     * A null raw renders as empty text. The result uses § codes because Bedrock clients receive
     * plain legacy strings.
     */
    String buildLegacyText() {
      TextInteract applied = this.newInteract != null ? this.newInteract : TextInteract.this;
      return LEGACY_SECTION.serialize(buildFullComponent(applied, this.raw == null ? "" : this.raw));
    }

    public SegmentOptions getOptions() {
      return this.options;
    }

    public String getRaw() {
      return this.raw;
    }

    public ClickEvent getClick() {
      return this.click;
    }
  }

  /**
   * bedrockModifier defaults to true, and then a Bedrock player sees the click value written into
   * the text, because a click cannot fire there.
   */
  public static class SegmentOptions {

    public boolean bedrockModifier = true;

    public SegmentOptions() {
    }

    public SegmentOptions bedrockModifier(boolean bedrockModifier) {
      this.bedrockModifier = bedrockModifier;
      return this;
    }
  }

  /**
   * The order is the display order, since both send paths walk this list front to back.
   */
  private final List<Segment> segments = new ArrayList<>();
  private String id;
  private List<String> aliases;

  public TextInteract(@NotNull String message) {
    this(null, null, message);
  }

  public TextInteract(String id, @NotNull String message) {
    this(id, null, message);
  }

  /**
   * Placeholders are applied here and again in buildFullComponent at render time.
   */
  public TextInteract(String id, List<String> aliases, @NotNull String message) {
    this.id = id;
    this.aliases = aliases;
    this.segments.add(new Segment(StringUtils.applyPlaceholders(message)));
  }

  public TextInteract id(String id) {
    this.id = id;
    return this;
  }

  public TextInteract aliases(String... aliases) {
    this.aliases = Arrays.asList(aliases);
    return this;
  }

  public String getId() {
    return this.id;
  }

  public List<String> getAliases() {
    return this.aliases;
  }

  /**
   * Every segment is rebuilt with the same hover, keeps its click and options, and is bound to
   * this instance. Segments spliced in earlier by replace therefore lose their own binding and
   * hover.
   */
  public TextInteract hoverEvent(List<String> lines) {
    List<Segment> updated = new ArrayList<>();
    String rawHover = String.join("\n", lines);
    Component placeholder = Component.text(rawHover);
    for (Segment s : this.segments) {
      updated.add(new Segment(s.raw, s.click, placeholder, s.options).interact(this));
    }
    this.segments.clear();
    this.segments.addAll(updated);
    return this;
  }

  public TextInteract hoverEvent(@NotNull String... lines) {
    return hoverEvent(Arrays.asList(lines));
  }

  public TextInteract clickEvent(@NotNull Action action, @NotNull String command) {
    return clickEvent(action, command, true);
  }

  /**
   * Every segment gets the same click. Its options are replaced by a fresh set, so an earlier
   * bedrockModifier choice is lost, while its hover is kept.
   */
  public TextInteract clickEvent(@NotNull Action action, @NotNull String command, boolean bedrockModifier) {
    ClickEvent ck = ClickEvent.clickEvent(action.asAdventure(), command);
    List<Segment> updated = new ArrayList<>();
    for (Segment s : this.segments) {
      updated.add(
          new Segment(s.raw, ck, s.hover, new SegmentOptions().bedrockModifier(bedrockModifier)).interact(this));
    }
    this.segments.clear();
    this.segments.addAll(updated);
    return this;
  }

  /**
   * The other instance's Segment objects are shared, not copied, and they keep their existing
   * bindings.
   */
  public TextInteract append(@NotNull TextInteract other) {
    this.segments.addAll(other.segments);
    return this;
  }

  /**
   * An empty word is rejected because indexOf("") always returns 0, which would make the loop
   * below repeat forever. Segments that already have a click or hover are passed through
   * untouched. Example: the raw text "&aHi &e{btn} ok" with word {btn} gives "&aHi " as a plain
   * segment. Then each replacement segment is prefixed with "&e" and bound to the replacement. The
   * tail becomes "§e ok", using lastFormat of "&aHi &e".
   */
  public TextInteract replace(@NotNull String word, @NotNull TextInteract replacement) {
    if (word.isEmpty()) {
      return this;
    }
    List<Segment> out = new ArrayList<>();
    // Lets the replacement's segments also run this instance's hooks when they render.
    replacement.parent = this;
    for (Segment seg : this.segments) {
      if (seg.click != null || seg.hover != null) {
        out.add(seg);
        continue;
      }
      String rem = seg.raw;
      int idx;
      while ((idx = rem.indexOf(word)) != -1) {
        String before = rem.substring(0, idx);
        Matcher m = TRAILING_FORMAT_PATTERN.matcher(before);
        String prefix = "";
        int prefixLen = 0;
        if (m.find()) {
          prefix = m.group();
          prefixLen = prefix.length();
        }
        // Strips the format codes in front of the placeholder from the preceding text, because
        // they are moved onto the replacement instead.
        String actualBefore = before.substring(0, before.length() - prefixLen);
        if (!actualBefore.isEmpty()) {
          out.add(new Segment(actualBefore));
        }
        for (Segment rep : replacement.segments) {
          out.add(new Segment(prefix + rep.raw, rep.click, rep.hover, rep.options).interact(replacement));
        }
        String after = rem.substring(idx + word.length());
        // The text after a match starts with the style that was active before the match, so
        // colouring continues past the inserted text. When nothing follows, rem becomes empty and
        // the loop stops.
        rem = after.isEmpty() ? after : lastFormat(before) + after;
      }
      // An unchanged rem means nothing matched, so the original segment is kept with its binding.
      if (rem.equals(seg.raw)) {
        out.add(seg);
      } else if (!rem.isEmpty()) {
        // The tail after the last match keeps the original segment's binding and the styling that
        // was active before the match.
        out.add(new Segment(rem).interact(seg.newInteract));
      }
    }
    this.segments.clear();
    this.segments.addAll(out);
    return this;
  }

  /**
   * Returns the style in effect at the end of the text, written as § codes. A colour code clears
   * earlier decorations, r clears everything, and k to o add to the current style. An x code with
   * 12 more characters after it, i.e. the 14-character hex form, is copied whole with its original
   * prefix character. Example: "&aHi &lthere" gives "§a§l", and "&a&lX&cY" gives "§c". Any other
   * code character is ignored.
   */
  public static String lastFormat(String text) {
    StringBuilder active = new StringBuilder();
    for (int i = 0; i + 1 < text.length(); i++) {
      if (text.charAt(i) != '§' && text.charAt(i) != '&') {
        continue;
      }
      char c = Character.toLowerCase(text.charAt(i + 1));
      if (c == 'x' && i + 14 <= text.length()) {
        active.setLength(0);
        active.append(text, i, i + 14);
        // Moves past the copied hex run; the loop's own i++ adds the last step.
        i += 13;
      } else if (c == 'r') {
        active.setLength(0);
      } else if ("0123456789abcdef".indexOf(c) >= 0) {
        active.setLength(0);
        active.append('§').append(c);
      } else if ("klmno".indexOf(c) >= 0) {
        active.append('§').append(c);
      }
    }
    return active.toString();
  }

  /**
   * Accepts any object that UniversalPlayer.of can adapt. Anything else raises a
   * NullPointerException.
   */
  public void send(Object playerInstance) {
    UniversalPlayer<?> player = UniversalPlayer.of(playerInstance);

    if (player != null) {
      send(player);
      return;
    }

    throw new NullPointerException("Objeto playerInstance deve ser um Player ou ProxiedPlayer.");
  }

  public static void send(Object playerInstance, String serialized) {
    UniversalPlayer<?> player = UniversalPlayer.of(playerInstance);

    if (player != null) {
      send(player, serialized);
      return;
    }

    throw new NullPointerException("Objeto playerInstance deve ser um Player ou ProxiedPlayer.");
  }

  private static final LegacyComponentSerializer LEGACY_SECTION = LegacyComponentSerializer.builder().character('§')
      .hexColors().build();

  /**
   * A null string is ignored. The string is read as MiniMessage. Bedrock players get it converted
   * to § text, and other players get the parsed component along with the original string for
   * sendRichMessage.
   */
  public static void send(@NotNull UniversalPlayer<?> player, String serialized) {
    if (serialized == null) {
      return;
    }
    PluginLoader.getCore().runSync(() -> {
      if (player.isBedrock()) {
        player.sendMessage(toBedrockLegacy(serialized));
      } else {
        Component component = MiniMessage.miniMessage().deserialize(serialized);
        sendComponent(player, component, serialized);
      }
    });
  }

  public void send(@NotNull UniversalPlayer<?> player) {
    // The component is built on the calling thread before the synchronous task is scheduled. The
    // Bedrock text, however, is built inside the task.
    TextComponent.Builder full = Component.text();
    for (Segment s : this.segments) {
      full.append(s.buildComponent());
    }
    Component built = full.build();
    PluginLoader.getCore().runSync(() -> {
      if (player.isBedrock()) {
        StringBuilder sb = new StringBuilder();
        for (Segment s : this.segments) {
          appendBedrockSegment(sb, s);
        }
        String text = sb.toString();
        player.sendMessage(text);
      } else {
        sendComponent(player, built, MiniMessage.miniMessage().serialize(built));
      }
    });
  }

  /**
   * Example: the text "§aShop" with the click value "/shop" gives "§aShop §r§7§o(/shop)". If the
   * text has a {...} group, each such group is replaced by the value instead. quoteReplacement
   * keeps any $ or \ in a command literal.
   */
  private static void appendBedrockSegment(StringBuilder builder, Segment segment) {
    String text = segment.buildLegacyText();
    ClickEvent click = segment.getClick();
    if (click == null || !segment.getOptions().bedrockModifier) {
      builder.append(text);
      return;
    }
    String actionValue = click.value() == null ? "" : click.value();
    if (actionValue.isEmpty()) {
      builder.append(text);
      return;
    }
    if (text.contains("{") && text.contains("}")) {
      builder.append(text.replaceAll("\\{[^}]+\\}", Matcher.quoteReplacement(actionValue)));
      return;
    }
    builder.append(text).append(" §r§7§o(").append(actionValue).append(")");
  }

  /**
   * Falls back in three steps: first a MiniMessage parse, then the legacy and gradient parser, and
   * finally colour stripping plus removal of anything shaped like a <tag>.
   */
  private static String toBedrockLegacy(String serialized) {
    try {
      Component comp = MiniMessage.miniMessage().deserialize(serialized);
      return LEGACY_SECTION.serialize(comp);
    } catch (Exception e) {
      try {
        return LEGACY_SECTION.serialize(buildFullComponent(serialized));
      } catch (Exception e2) {
        String stripped = StringUtils.stripColor(serialized);
        if (stripped == null) {
          return "";
        }
        return stripped.replaceAll("<[^>]+>", "");
      }
    }
  }

  /**
   * On Spigot, the Adventure audience is used directly only when the server is older than 1.17 and
   * also lacks sendRichMessage. Otherwise the MiniMessage string is passed to sendRichMessage
   * through reflection, with the component as the fallback on any failure. BungeeCord always gets
   * the component. Velocity tries the rich string first. On any other platform nothing is sent.
   */
  private static void sendComponent(@NotNull UniversalPlayer<?> player, @NotNull Component component,
      @NotNull String serialized) {
    if (PluginPlatform.isSpigot()) {
      Player realPlayer = (Player) player.getRealPlayer();
      if (!BukkitVersion.v1_17.isNewerOrEqual() && !richMessage) {
        EvvaLiaHolder.getAdventure().player(realPlayer).sendMessage(component);
      } else {
        try {
          Method sendRichMessage = Player.class.getMethod("sendRichMessage", String.class);
          sendRichMessage.invoke(realPlayer, serialized);
        } catch (Exception ignore) {
          EvvaLiaHolder.getAdventure().player(realPlayer).sendMessage(component);
        }
      }
    } else if (PluginPlatform.isBungee()) {
      com.evvalia.core.platform.bungee.EvvaLiaHolder.getAdventure()
          .player((ProxiedPlayer) player.getRealPlayer())
          .sendMessage(component);
    } else if (PluginPlatform.isVelocity()) {
      com.velocitypowered.api.proxy.Player realPlayer =
          (com.velocitypowered.api.proxy.Player) player.getRealPlayer();
      try {
        realPlayer.sendRichMessage(serialized);
      } catch (Exception ignored) {
        realPlayer.sendMessage(component);
      }
    }
  }

  /**
   * Unwraps the platform player and delegates to the UniversalPlayer overload.
   */
  @Deprecated
  public void send(@NotNull PlatformPlayer<?> player) {
    send(UniversalPlayer.of(player.getRealPlayer()));
  }

  private static Component buildFullComponent(@NotNull String message) {
    return buildFullComponent(null, message);
  }

  /**
   * Processing runs in this order: the parent's hooks, own hooks, placeholders, § turned into &,
   * then splitting on gradient tags. The parent's hooks are skipped when both share one list
   * object, which is what addButton sets up, so the same hooks never run twice. Example: "&7Hi
   * <gradient:ff0000>ab</gradient:0000ff>!" becomes three pieces: legacy "&7Hi ", gradient "ab"
   * and legacy "!".
   */
  private static Component buildFullComponent(TextInteract textInteract, @NotNull String message) {
    if (textInteract != null) {
      if (textInteract.parent != null && textInteract.parent.hooks != textInteract.hooks) {
        for (StringHooks h : textInteract.parent.hooks) {
          message = h.process(message);
        }
      }

      for (StringHooks h : textInteract.hooks) {
        message = h.process(message);
      }
    }
    message = StringUtils.applyPlaceholders(message);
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

  /**
   * Colours each visible character by linear interpolation between the two colours, after removing
   * single-character & codes. The style of the whole text, parsed as legacy, is then merged in.
   * Example: "abc" from ff0000 to 0000ff gives red, then 128/0/128 (127.5 rounds up), then blue. A
   * single character takes the start colour.
   */
  private static Component createGradientComponent(@NotNull String text, @NotNull String rawStart,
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
    String plain = text.replaceAll("&[0-9A-FK-ORa-fk-or]", "");
    char[] chs = plain.toCharArray();
    TextComponent.Builder gb = Component.text();
    for (int i = 0; i < chs.length; i++) {
      // A guard for one character, which would otherwise divide by zero.
      double frac = (chs.length == 1) ? 0.0 : ((double) i) / (chs.length - 1);
      int rr = (int) Math.round(r1 + (r2 - r1) * frac);
      int gg = (int) Math.round(g1 + (g2 - g1) * frac);
      int bb = (int) Math.round(b1 + (b2 - b1) * frac);
      gb.append(((TextComponent) Component.text(String.valueOf(chs[i])).color(TextColor.color(rr, gg, bb)))
          .mergeStyle(base));
    }
    return gb.build();
  }

  /**
   * asAdventure looks up the Adventure constant by name. Each constant here must therefore share
   * its name with one there, or valueOf throws IllegalArgumentException.
   */
  public enum Action {
    OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD;

    public ClickEvent.Action asAdventure() {
      return ClickEvent.Action.valueOf(name());
    }
  }

  /**
   * This list can be the same list object as another instance's list, because addButton hands this
   * list to each button.
   */
  private List<StringHooks> hooks = new ArrayList<>();
  /**
   * Set by replace on the instance that gets spliced in, and read when rendering to apply the
   * receiving message's hooks first.
   */
  private TextInteract parent;

  public TextInteract addHooks(StringHooks... hooks) {
    return addHooks(Arrays.asList(hooks));
  }

  public TextInteract addHooks(List<StringHooks> hooks) {
    this.hooks.addAll(hooks);
    return this;
  }

  /**
   * Reads "name" for the text. A non-empty "description" list is preferred as the hover lines, and
   * otherwise the single "description" string is used.
   */
  public static TextInteract button(String id, ConfigurationSection section, String command) {
    String text = section.getString("name");
    List<String> descriptionList = section.getStringList("description");
    if (descriptionList != null && !descriptionList.isEmpty()) {
      return button(id, text, descriptionList, command);
    }

    String description = section.getString("description", "");
    return button(id, text, description, command);
  }

  public static TextInteract button(String id, String text, String hoverEvent, String command) {
    return button(id, text, hoverEvent == null ? null : Collections.singletonList(hoverEvent), command);
  }

  /**
   * Hover is set only for a non-empty list. The click is RUN_COMMAND with bedrockModifier left on.
   */
  public static TextInteract button(String id, String text, List<String> hoverEvent, String command) {
    TextInteract textInteract = new TextInteract(id, text);
    if (hoverEvent != null && !hoverEvent.isEmpty()) {
      textInteract.hoverEvent(hoverEvent);
    }
    if (command != null) {
      textInteract.clickEvent(Action.RUN_COMMAND, command);
    }
    return textInteract;
  }

  /**
   * Compares with the id or any alias, either bare or inside braces, ignoring case. Otherwise it
   * compares with the first segment's text with colours stripped.
   */
  private boolean detectByContent(String content) {
    if (this.id != null && (this.id.equalsIgnoreCase(content) || content.equalsIgnoreCase("{" + this.id + "}"))) {
      return true;
    }

    if (this.aliases != null) {
      for (String alias : this.aliases) {
        if (alias.equalsIgnoreCase(content) || content.equalsIgnoreCase("{" + alias + "}")) {
          return true;
        }
      }
    }

    Iterator<? extends Segment> it = getSegments().iterator();
    if (it.hasNext()) {
      Segment firstSegment = it.next();
      String raw = StringUtils.stripColor(firstSegment.raw);
      return raw.equalsIgnoreCase(content);
    }
    return false;
  }

  /**
   * Checks each bound segment's instance, which can be this instance itself after hoverEvent or
   * clickEvent. It returns the first matching instance's command, but only when that instance's
   * first segment runs a command. Returns null when nothing matches.
   */
  public String getActionByButton(String content) {
    content = content.toLowerCase();
    for (Segment segment : this.segments) {
      if (segment.interact() != null) {
        TextInteract interact = segment.interact();
        if (interact != null) {
          boolean matchs = interact.detectByContent(content);
          if (matchs) {
            Iterator<? extends Segment> it = interact.getSegments().iterator();
            if (it.hasNext()) {
              Segment firstSegment = it.next();
              if (firstSegment.click != null && firstSegment.click.action() == ClickEvent.Action.RUN_COMMAND) {
                return firstSegment.click.value();
              }
            }
          }
        }
      }
    }
    return null;
  }

  public TextInteract getParent() {
    return this.parent;
  }

  /**
   * Returns this same instance, since replace changes it in place. Alias placeholders are replaced
   * before the {id} placeholder. Placeholders in segments that already carry a click or hover stay
   * untouched, so calling hoverEvent or clickEvent on this message first leaves its placeholders
   * in place.
   */
  public TextInteract addButton(TextInteract... textInteracts) {
    TextInteract copy = this;
    for (TextInteract t : textInteracts) {
      t.hooks = this.hooks;
      if (t.getAliases() != null) {
        for (String alias : t.getAliases()) {
          copy = copy.replace("{" + alias + "}", t);
        }
      }
      if (t.getId() != null) {
        copy = copy.replace("{" + t.getId() + "}", t);
      }
    }
    return copy;
  }

  /**
   * Evaluated once when the class loads. It is true only on Spigot when CommandSender declares
   * sendRichMessage(String).
   */
  private static final boolean richMessage = hasSendRichMessage();

  private static boolean hasSendRichMessage() {
    if (!PluginPlatform.isSpigot()) {
      return false;
    }
    try {
      CommandSender.class.getMethod("sendRichMessage", String.class);
      return true;
    } catch (NoSuchMethodException ignored) {
      return false;
    }
  }
}
