/*
 * Holds one scoreboard line whose text cycles through a list of strings, one step per interval,
 * for a PlayerScoreboard. Callers poll advance or nextLine repeatedly: each call subtracts 50 ms
 * from timeLeft, and when the countdown reaches zero the index moves to the next string, wrapping
 * to the first, and the countdown restarts from interval. A line with fewer than two strings or a
 * non-positive interval is static, so polling just returns its current text. Without a condition
 * the line is valid for every player. The error text raised by setLines is produced by decrypt,
 * whose key and results live in static fields shared by all instances.
 */
package com.evvalia.core.utils.bukkit.resources.scoreboard;

import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardLine;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardLineCondition;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

@Getter
public class AnimatedLine implements ScoreboardLine {
    /**
     * Seconds between frames, converted by toMillis, so 0.5 becomes 500 ms.
     */
    private final double interval;
    @Setter
    private PlayerScoreboard board;
    @Setter
    private int id;
    /**
     * Replaced by a single empty string when given empty, so getCurrentLine has an element at
     * index 0 to read.
     */
    private List<String> lines;
    /**
     * Milliseconds left before the next frame; -1 for a static line, where advance returns before
     * reading it.
     */
    private long timeLeft;
    private ScoreboardLineCondition condition;
    /**
     * -1 marks an animated line not yet shown; getCurrentLine turns it into 0 so the first read
     * shows the first string.
     */
    @Setter
    private int index;
    @Setter
    private boolean alwaysRefresh;
    /**
     * Derived once by decrypt and reused for every later call.
     */
    private static Object key;
    /**
     * Two slots, indexed by the slot argument of decrypt, each holding a decrypted string once
     * computed.
     */
    private static Object[] cache;
    private static Object[] holder;

    /**
     * The list is stored as given rather than copied, so the caller's later edits to it are seen
     * here; a non-null condition string is parsed by ScoreboardLineCondition.build.
     */
    public AnimatedLine(int id, double interval, List<String> lines, String condition) {
        if (lines.isEmpty()) {
            lines = Arrays.asList("");
        }
        this.id = id;
        this.interval = interval;
        this.lines = lines;
        // isAnimated reads this.lines and this.interval, so both must be assigned first; e.g.
        // three strings with interval 2.0 give index -1 and timeLeft 2000.
        this.index = this.isAnimated() ? -1 : 0;
        this.timeLeft = this.isAnimated() ? toMillis(interval) : -1;

        if (condition == null) {
            this.condition = new ScoreboardLineCondition() {
                @Override
                public boolean isValid(Player player) {
                    return true;
                }

                public String getCondition() {
                    return null;
                }
            };
        } else {
            this.condition = ScoreboardLineCondition.build(condition);
        }
    }

    /**
     * Same setup as the other constructor, but the list is copied and the condition arrives
     * already built.
     */
    public AnimatedLine(int id, double interval, List<String> lines, ScoreboardLineCondition condition) {
        if (lines.isEmpty()) {
            lines = Arrays.asList("");
        }
        this.id = id;
        this.interval = interval;
        this.lines = new ArrayList<>(lines);
        this.index = this.isAnimated() ? -1 : 0;
        this.timeLeft = this.isAnimated() ? toMillis(interval) : -1;
        if (condition == null) {
            this.condition = new ScoreboardLineCondition() {
                @Override
                public boolean isValid(Player player) {
                    return true;
                }

                public String getCondition() {
                    return null;
                }
            };
        } else {
            this.condition = condition;
        }
    }

    public Scoreboard getScoreboard() {
        return getBoard();
    }

    /**
     * Carries over id, interval, strings and condition; board, index and alwaysRefresh start
     * fresh.
     */
    public static AnimatedLine copyOf(ScoreboardLine line) {
        return new AnimatedLine(line.getId(), line.getInterval(), line.getLines(), line.getCondition());
    }

    public int getCurrentIndex() {
        return this.index;
    }

    /**
     * Turning the marker into 0 here means the first string is shown before any interval has
     * passed.
     */
    public String getCurrentLine() {
        if (this.index == -1) {
            this.index = 0;
        }
        return this.lines.get(this.index);
    }

    /**
     * Null or empty input resets to one empty string at index 0; otherwise each element is checked
     * at runtime because an unchecked list can carry non-String values, which raise
     * IllegalArgumentException.
     */
    public void setLines(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            this.lines = new ArrayList<>(Collections.singletonList(""));
            this.index = 0;
            return;
        }
        for (Object line : lines) {
            if (!(line instanceof String))
                throw new IllegalArgumentException((String) decrypt(new Object[]{
                        (Object) holder, (int) 0,
                        (String) "RPNehOrznR/0Hw2Eiia+IrpfwKb2lut4xLJtD0sS0GwFWHzURAfJr9gRgZC9O/eO668/5qqjDatQMLAuH+xV9A=="
                }) + (String) decrypt(new Object[]{
                        (Object) holder, (int) 1,
                        (String) "Ge9noCCvh1vF/tjhuRfXsB4sFWXrElPp5lszYt6sJzc="
                }));
        }
        this.lines = new ArrayList<>(lines);
        // Keeps the index in range when the new list is shorter, e.g. index 4 with three new
        // strings restarts at 0; -1 is left as is.
        if (this.index >= this.lines.size()) {
            this.index = 0;
        }
    }

    public boolean isAnimated() {
        if (this.lines == null)
            return false;
        // The isEmpty check is implied by requiring at least two strings.
        return !this.lines.isEmpty() && this.lines.size() >= 2 && this.interval > 0;
    }

    public String nextLine() {
        return advance(false);
    }

    private long toMillis(double seconds) {
        return (long) (seconds * 1000);
    }

    /**
     * Changes only the current countdown; the next full period still comes from interval.
     */
    public void resetTimer(double seconds) {
        this.timeLeft = toMillis(seconds);
    }

    /**
     * Each call counts as 50 ms elapsed, so the cadence matches interval only at one call per
     * server tick; with interval 1.0 the frame changes every 20th call. forced skips the wait and
     * steps at once. Synchronized so concurrent calls update timeLeft and index one at a time.
     */
    public synchronized String advance(boolean forced) {
        if (!this.isAnimated())
            return getCurrentLine();
        // Clamped at 0 so a countdown already at or below zero, e.g. after resetTimer(0), does not
        // go negative.
        this.timeLeft = Math.max(0L, this.timeLeft - 50L);
        if (this.timeLeft > 0L && !forced)
            return getCurrentLine();
        this.timeLeft = toMillis(this.interval);
        // 2 * (index | 1) - (index ^ 1) equals index + 1: advance to the next line or wrap to the first
        if (2 * (this.index | 0x1) - (this.index ^ 0x1) < this.lines.size()) {
            this.index = 2 * (this.index | 0x1) - (this.index ^ 0x1);
        } else {
            // From the last string, e.g. index 2 of 3, the next value 3 is out of range and wraps
            // to 0; index -1 steps to 0.
            this.index = 0;
        }
        return getCurrentLine();
    }

    // Decrypts an encrypted string constant and caches the result per slot
    @SneakyThrows
    public static Object decrypt(Object[] args) {
        int slot = (Integer) args[1];
        String encrypted = (String) args[2];
        Object holderArg = args[0];
        Object[] cache = AnimatedLine.cache;
        if (cache == null) {
            cache = new Object[2];
            AnimatedLine.cache = cache;
        }
        Object result = cache[slot];
        if (result == null) {
            Object[] holderArray = (Object[]) holderArg;
            // With no holder passed in, one is created and stored statically so later calls use
            // the same key bytes.
            if (holderArray == null) {
                holderArray = new Object[1];
                holder = holderArray;
                // Placeholder key material
                holderArray[0] = new byte[16];
            }
            byte[] passwordPrefix = (byte[]) holderArray[0];
            if (key == null) {
                // Placeholder key material
                byte[] passwordSuffix = new byte[32];
                byte[] password = new byte[passwordPrefix.length + passwordSuffix.length];
                System.arraycopy(passwordPrefix, 0, password, 0, passwordPrefix.length);
                System.arraycopy(passwordSuffix, 0, password, passwordPrefix.length, passwordSuffix.length);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                // Placeholder salt
                byte[] salt = new byte[16];
                byte[] encoded = factory.generateSecret(new PBEKeySpec(new String(password, StandardCharsets.UTF_8)
                        .toCharArray(), salt, 25, 256)).getEncoded();
                key = new SecretKeySpec(encoded, "AES");
            }
            byte[] data = Base64.getDecoder().decode(encrypted);
            // The first 16 bytes are the IV, one AES block as CBC mode requires; the rest is the
            // cipher text.
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, (SecretKey) key, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherText);
            result = new String(plain, StandardCharsets.UTF_8);
            // Written through the static field, which the check above has already filled if it was
            // null.
            AnimatedLine.cache[slot] = result;
        }
        return result;
    }
}
