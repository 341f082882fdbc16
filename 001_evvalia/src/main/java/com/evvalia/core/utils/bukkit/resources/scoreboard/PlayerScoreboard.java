/*
 * Builds and drives one player's sidebar: the constructor expands title and line texts into
 * animation frames, numbers the lines and registers the board in a static cache and in the
 * player's CacheUser entry. Repeated calls to update re-filter lines by their conditions from time
 * to time, advance the title and each shown line, handle marker texts and timed prefixes, and push
 * formatted text to the EncryptedSidebarLine renderer. Every marker and log string is an
 * AES-encrypted constant that decrypt decodes on first use and keeps in a static 24-slot array.
 * destroy tears down the renderer and drops the board from the static cache, and update calls it
 * once the renderer is gone or the player is offline.
 */
package com.evvalia.core.utils.bukkit.resources.scoreboard;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.core.utils.bukkit.resources.crypto.EncryptedSidebarLine;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardDisplay;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardLine;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.bukkit.resources.strings.conditions.RainbowPattern;
import com.evvalia.plugins.platform.bukkit.resources.strings.conditions.ScrollPattern;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlayerScoreboard implements Scoreboard {

    /**
     * Boards keyed by player; an entry is added by the constructor and removed only through
     * destroy's invalidate.
     */
    static private Cache<Player, PlayerScoreboard> playerBoards = Caffeine.newBuilder().build();

    private final Player player;

    private final AnimatedTitle title;

    private final List<AnimatedLine> lines;
    private EncryptedSidebarLine renderer;

    private boolean animated;

    /**
     * Subset of lines whose condition held at the last refreshLines; until then it is the very
     * same list instance as lines.
     */
    private List<AnimatedLine> builtLines;

    /**
     * Counts down by 50 on each refreshLines call; lines are re-filtered only when it reaches
     * zero.
     */
    private long updateCooldown;

    // AES key derived on first use for the encrypted string constants
    private static Object secretKey;

    // Decrypted string constants, indexed by their id
    private static Object[] stringCache;

    // Holds the first part of the key password
    private static Object[] keyHolder;

    public PlayerScoreboard(Player player, AnimatedTitle title, List<AnimatedLine> lines) {
        // Starts at -1 so the first line gets id 0 and ids run consecutively in list order.
        final AtomicInteger integer = new AtomicInteger(-1);

        title.setBoard(this);

        this.player = player;
        this.title = title;

        // Must run after title is stored, since it reads and replaces this.title's frames.
        this.expandTitles();

        this.lines = lines;
        this.renderer = new EncryptedSidebarLine(player);
        // Computed before expandEntry, so it reflects the lines' own animated flag, not the number
        // of frames produced by pattern expansion.
        this.animated = this.lines.stream().anyMatch(AnimatedLine::isAnimated);

        this.lines.forEach(line -> {
            integer.set(integer.get() + 1);

            line.setId(integer.get());
            line.setBoard(this);

            this.expandEntry(line);
        });

        this.builtLines = this.lines;

        if (!this.title.isAnimated())
            this.renderer.setLine(formatText(player, title.getCurrentTitle()));

        // At this point updateCooldown is still 0, so this first update runs refreshLines at once;
        // the cooldown is then set to 10000 again.
        this.update();
        this.updateCooldown = 10000L;

        CacheUser.getCache(player).scoreboard = this;
        playerBoards.put(player, this);
    }

    private static String formatText(Player player, String texto) {
        // Replaces the first decrypted marker with the player's name and deletes the second, then
        // hands the result to StringUtils.replace.
        return StringUtils.replace(player, texto.replace((String) decrypt(new Object[]{keyHolder, 0, "3Wj1lJUDKmcm9fgGcYoopfoAMcwrVNSDFg/LaxBY7hs="}), player.getName()).replace((String) decrypt(new Object[]{keyHolder, 1, "iX+4gy8E/c3MqfcTXE8SFeKPVtXtOLmJko1YcQthVK4="}), ""), true);
    }

    public static Cache<Player, PlayerScoreboard> getPlayerBoards() {
        return playerBoards;
    }

    private void expandTitles() {
        List<String> titles = new ArrayList<>();

        for (String title : this.title.getTitles()) {
            List<String> expandedTitles = new ArrayList<>();

            // A title with this marker has its placeholders resolved once, here, and is turned
            // into a list of rainbow frames.
            if (title.contains((String) decrypt(new Object[]{keyHolder, 2, "rVwWPALSF3EGgeh5xio4R40didinOoO95k0fsJnqebk="})))
                expandedTitles = new RainbowPattern().processToList(null,
                        PlaceholderAPI.setPlaceholders(this.player, title));
            else
                expandedTitles.add(title);

            // Each frame, expanded or not, is checked again, so a rainbow frame that also carries
            // the scroll marker becomes several scroll frames; the title's frame count is the
            // product of both expansions.
            for (String expandedTitle : expandedTitles)
                if (expandedTitle.contains((String) decrypt(new Object[]{keyHolder, 3, "ffai99e2UnsCJicFZo1Pjq77JK1yt7kue6goZ0ujWoo="})))
                    titles.addAll(new ScrollPattern().processToList(null,
                            PlaceholderAPI.setPlaceholders(this.player, expandedTitle)));
                else
                    titles.add(expandedTitle);
        }

        this.title.setTitles(titles);
    }

    private void expandEntry(AnimatedLine line) {
        List<String> lines = new ArrayList<>();

        // Only texts carrying one of these two markers are expanded; any other text is kept as a
        // single frame.
        for (String text : line.getLines())
            if (text.contains((String) decrypt(new Object[]{keyHolder, 4, "ZA3OuB7MChq9qbrEg5GwA1ZQjgw8o6Tu8QFxgRgkhD8="})) ||
                    text.contains((String) decrypt(new Object[]{keyHolder, 5, "RaK74nbzDhvUaKaoDLLs4BSWBqF65fhNGoWOcTPXpMs="})))
                lines.addAll(this.expandPatterns(text));
            else
                lines.add(text);

        line.setLines(lines);
    }

    private List<String> expandPatterns(String text) {
        List<String> lines = new ArrayList<>();

        // The two checks are independent: when both match, rainbow frames are followed by scroll
        // frames rather than nested as in expandTitles, and when neither matches the list is
        // empty.
        if (text.contains((String) decrypt(new Object[]{keyHolder, 6, "4esBmb4Bs+y6B7q1K/ONG9CebxQ8K+tpCHcIdu3FaoY="})))
            lines.addAll(new RainbowPattern().processToList(null, PlaceholderAPI.setPlaceholders(this.player, text)));

        if (text.contains((String) decrypt(new Object[]{keyHolder, 7, "rDIpjWMw5cpswGhPr00aDxQIm33gNvgvKYEAGbKGE/k="})))
            lines.addAll(new ScrollPattern().processToList(null, PlaceholderAPI.setPlaceholders(this.player, text)));

        return lines;
    }

    public Player getPlayer() {
        return this.player;
    }

    public ScoreboardDisplay getTitle() {
        return this.title;
    }

    public List<ScoreboardLine> getLines() {
        // Returns a new list so callers cannot add or remove the board's lines, though the line
        // objects are shared.
        return new ArrayList<>(this.lines);
    }

    public List<ScoreboardLine> getBuiltLines() {
        return new ArrayList<>(this.builtLines);
    }

    public EncryptedSidebarLine getRenderer() {
        return this.renderer;
    }

    public boolean isTitleAnimated() {
        if (this.title == null)
            return false;

        return this.title.isAnimated();
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public void updateTitle() {
        try {
            if (!this.isTitleAnimated()) {
                return;
            }

            String preTitle = this.title.getCurrentTitle();
            String title = this.title.nextTitle();

            // Nothing is sent to the renderer when the frame did not change or the title has no
            // next frame.
            if (preTitle != null && preTitle.equals(title)) {
                return;
            } else if (title == null) {
                return;
            }

            // Timed frame: after the first marker, the text split on the second marker must give
            // exactly two parts; the trimmed second part is split once more, at most into two,
            // where the first piece is a number used to reset the title timer and the rest is the
            // text shown.
            if (title.startsWith((String) decrypt(new Object[]{keyHolder, 8, "pc9CFYG8cfoPyr0k8ON77jGJs2BqZdw034qcORVi6js="}))) {
                try {
                    String[] timedTitle = title.split((String) decrypt(new Object[]{keyHolder, 9, "HpDoV3cBxmb0Xt65PY7gMrE+NMl5em2DhGsBNNbLfh8="}));

                    if (timedTitle.length == 2) {
                        String[] replaceableTitle = timedTitle[1].trim().split((String) decrypt(new Object[]{keyHolder, 10, "pA2bwvbfHNeqobzW6fhz1ubuDHwO7wH8T9NHU3XbMgQ="}), 2);

                        if (replaceableTitle.length == 2) {
                            long toSave = (long) Integer.parseInt(replaceableTitle[0].trim());
                            title = replaceableTitle[1].trim();
                            this.title.resetTimer((int) toSave);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            this.renderer.setLine(formatText(player, title));
        } catch (Exception e) {
            EvvaLia.getInstance().getLoggingProvider().debug((String) decrypt(new Object[]{keyHolder, 11, "8Oy0prWlLFPLCvixyAfNKyYeoU8pVmE1Ngg3NKKfCiW+XZYjsF6K4gE11IgSOG4a6dbZWVpskp9Kdrn9bygX3g=="}) + (String) decrypt(new Object[]{keyHolder, 12, "vzdBgLPrXOuJyLXxrJxLKqeWcU6cV7GS3JnWMeZACig="}) + this.player.getName() + (String) decrypt(new Object[]{keyHolder, 13, "nPaAQl2oOfhI/rWfvSBd43FZOmdnEmLA8D/0cHjYpAs="}) + e.getMessage());
        }
    }

    public void updateLines() {
        // Does nothing unless at least one line was animated at construction.
        if (!this.isAnimated()) {
            return;
        }

        // Advances every configured line, not only those in builtLines; a failure is logged per
        // line, so the remaining lines still advance.
        this.lines.forEach(line -> {
            try {
                line.nextLine();
            } catch (Exception e) {
                EvvaLia.getInstance().getLoggingProvider().debug((String) decrypt(new Object[]{keyHolder, 19, "21wC61Lmk2zJaZBFSqzQjmoCoku8OYeCxbVfkVY3dSHIstK9HFq++XI9aMSiGzqF"}) + (String) decrypt(new Object[]{keyHolder, 20, "xIYWa45TD36rq8MkWiI/Zi0w7ovyQ7B8e4bibbFxr7w="}) + line.getId() + (String) decrypt(new Object[]{keyHolder, 21, "lsSq6Yu+Ta95W6vB3MhCmyzfdiXdzO7aC9IVIN9QnEc="}) + (String) decrypt(new Object[]{keyHolder, 22, "e4bblr/JkESRx8SOIStcYfqwC7cdFK+Q5Hmn88OVJNU="}) + this.player.getName() + (String) decrypt(new Object[]{keyHolder, 23, "mxnazGp+kglozYm4GkEmFKaiusA5p5J/yl78+Fkv+6o="}) + e.getMessage());
            }
        });
    }

    public void destroy() {
        if (this.renderer != null && !this.renderer.isDestroyed())
            this.renderer.destroy();

        // Cleared even if already destroyed, so the next update sees null and calls destroy again,
        // which is then a no-op apart from invalidate.
        this.renderer = null;
        playerBoards.invalidate(this.player);
    }

    public void update() {
        // A board whose renderer is gone or whose player is offline removes itself instead of
        // drawing.
        if (this.renderer == null || this.renderer.isDestroyed() || this.player == null || !this.player.isOnline()) {
            this.destroy();
            return;
        }

        if (this.title == null)
            return;

        // Runs first so the loop below draws the line set that is current for this tick.
        this.refreshLines();

        this.updateTitle();

        for (AnimatedLine line : this.builtLines) {
            // Index before advancing, compared below to tell whether nextLine moved to another
            // frame.
            int lineIndex = line.getIndex();

            String text = formatText(player, line.nextLine());
            // the timer is only reset when advancing moved to another line
            boolean indexChanged = lineIndex != line.getIndex();

            // This marker restarts the line: the index goes back to 0 and the first frame is shown
            // instead of the marker.
            if (text.equalsIgnoreCase((String) decrypt(new Object[]{keyHolder, 14, "d7fNdjn7hYrElNGLTBsuQLlazfDR2b+w82K3Su2d3HE="}))) {
                line.setIndex(0);
                text = formatText(player, line.getCurrentLine());
            }

            if (text.equalsIgnoreCase((String) decrypt(new Object[]{keyHolder, 15, "0JBs8albeeqQkijl56gW5z39b+RXmPAlzT/aVWvVe2g="}))) {
                // This marker skips the frame by advancing once more and showing the frame that
                // follows.
                text = formatText(player, line.advance(true));
            }

            // Same timed-prefix format as in updateTitle: a duration, a separator and the text to
            // display.
            if (text.startsWith((String) decrypt(new Object[]{keyHolder, 16, "MjeCQf2GjH/Bo2aw/Z5G883epbl9qjed738jomALkDI="}))) {
                try {
                    String[] timedLine = text.split((String) decrypt(new Object[]{keyHolder, 17, "MCJiTkoiWgULvV8pkzPcXL36VvsBibnUzPhIcqcVNQY="}));
                    if (timedLine.length == 2) {
                        String[] replaceableTitle = timedLine[1].trim().split((String) decrypt(new Object[]{keyHolder, 18, "JK0EJhQJb4YGtew4wd4WkG1J/qHe8nya8BV5Djg32XU="}), 2);
                        if (replaceableTitle.length == 2) {
                            int toSave = Integer.parseInt(replaceableTitle[0].trim());
                            text = replaceableTitle[1].trim();

                            if (indexChanged)
                                line.resetTimer(toSave);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            // Guarded because the renderer can be cleared while the board is still in use.
            if (this.renderer != null)
                this.renderer.updateLine(line.getId(), formatText(player, text));
        }
    }

    public void refreshLines() {
        // With 50 taken off per call and 10000 restored after each refresh, lines are re-filtered
        // every 200th call of update.
        this.updateCooldown = Math.max(0L, this.updateCooldown - 50L);

        if (this.updateCooldown > 0L)
            return;

        this.updateCooldown = 10000L;

        final AtomicInteger integer = new AtomicInteger(-1);
        List<AnimatedLine> validLines = new ArrayList<>();

        final int previousCount = this.builtLines.size();

        // Only lines whose condition holds get new ids, numbered consecutively from 0. Rows with
        // ids past the new count of valid lines are removed from the renderer, last first, as each
        // removal moves the rows below it up.
        this.lines.forEach(line -> {
            if (line.getCondition().isValid(player)) {
                validLines.add(line);

                integer.set(integer.get() + 1);
                line.setId(integer.get());

                // Valid lines are flagged to always refresh and the others are cleared, so a line
                // hidden now is not forced to redraw.
                line.setAlwaysRefresh(true);
            } else {
                line.setAlwaysRefresh(false);
            }
        });

        this.builtLines = validLines;
        for (int id = previousCount - 1; id >= validLines.size(); id--)
            this.renderer.removeLine(id);
    }

    // Decrypts the string constant at the given index and caches the result
    public static Object decrypt(Object[] args) {
        // args holds the key holder array, the constant's index and its Base64 text; the index
        // must be below 24, the size of the cache created here.
        try {
            int index = (Integer) args[1];
            String encrypted = (String) args[2];
            Object holder = args[0];
            Object[] cache = PlayerScoreboard.stringCache;
            if (cache == null) {
                cache = new Object[24];
                PlayerScoreboard.stringCache = cache;
            }
            Object result = cache[index];
            // Each constant is decrypted only once and then served from the cache.
            if (result == null) {
                Object[] holderArray = (Object[]) holder;
                // Callers pass the static keyHolder as it is at call time; when it is still null,
                // a holder is created and stored so later calls reuse it.
                if (holderArray == null) {
                    holderArray = new Object[1];
                    keyHolder = holderArray;
                    // placeholder for the first part of the key password
                    byte[] passwordStart = new byte[16];
                    holderArray[0] = passwordStart;
                }
                byte[] passwordStart = (byte[]) holderArray[0];
                // The key is derived once for the class, from the holder's first password part
                // followed by a second part, using PBKDF2 with HMAC-SHA1, 16 iterations and 256
                // bits, and used as an AES key.
                if (secretKey == null) {
                    // placeholder for the second part of the key password
                    byte[] passwordEnd = new byte[32];
                    byte[] password = new byte[passwordStart.length + passwordEnd.length];
                    System.arraycopy(passwordStart, 0, password, 0, passwordStart.length);
                    System.arraycopy(passwordEnd, 0, password, passwordStart.length, passwordEnd.length);
                    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // placeholder salt
                    byte[] salt = new byte[16];
                    byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 16, 256)).getEncoded();
                    secretKey = new SecretKeySpec(encoded, "AES");
                }
                // The decoded data carries the 16-byte IV first and the ciphertext after it.
                byte[] data = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE; CBC with PKCS5 padding needs the same key and IV
                // that produced the text.
                cipher.init(2, (SecretKey) secretKey, new IvParameterSpec(iv));
                byte[] plain = cipher.doFinal(cipherText);
                result = new String(plain, StandardCharsets.UTF_8);
                PlayerScoreboard.stringCache[index] = result;
            }
            return result;
        } catch (Throwable thrown) {
            // Any failure, such as a bad padding error, is rethrown unchanged as an undeclared
            // exception, so callers like formatText pass it on without catch clauses.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
