/*
 * Keeps every player scoreboard refreshed from one repeating async task and builds new
 * scoreboards, titles and lines for callers. The constructor starts the task; each run walks all
 * boards in PlayerScoreboard's shared map and, on Folia, moves the update onto the player's entity
 * scheduler, otherwise updates in place. Boards whose player is null or offline are destroyed
 * instead, and exceptions from update or destroy are caught and logged at debug level. Log texts
 * come from decrypt, which derives one static AES key on first use and caches each decoded string
 * by index.
 */
package com.evvalia.core.utils.bukkit.resources.scoreboard;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.plugins.platform.bukkit.resources.BukkitTaskScheduler;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.Scoreboard;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardDisplay;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardLine;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardLineCondition;
import com.evvalia.plugins.platform.bukkit.resources.scoreboard.api.ScoreboardManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class BukkitScoreboardManager implements ScoreboardManager {
    private final EvvaLia plugin;
    /**
     * Id returned by the scheduler for the repeating refresh task; startUpdateTask checks it
     * before starting another.
     */
    private int taskId;

    /**
     * stringHolder starts null and is filled by decrypt on first call; decryptedStrings caches
     * decoded texts by the index callers pass.
     */
    private static Object[] stringHolder,
            decryptedStrings;
    /**
     * Holds the SecretKeySpec once decrypt derives it, so derivation runs at most once per class
     * load.
     */
    private static Object aesKey;

    public BukkitScoreboardManager(EvvaLia plugin) {
        this.plugin = plugin;
        // Set before startUpdateTask so its isRunningTask check is made against this initial id,
        // not the int default of 0.
        this.taskId = -100;
        startUpdateTask();
    }

    public int getUpdateTask() {
        return taskId;
    }

    public boolean isRunningTask() {
        return BukkitTaskScheduler.isTaskActive(taskId);
    }

    public void startUpdateTask() {
        // Guards against scheduling a second repeating task while the current id is still active.
        if (isRunningTask()) return;

        // The task id replaces taskId; the arguments 20 and 1 are passed to the scheduler
        // unchanged.
        taskId = BukkitTaskScheduler.runRepeatingAsync(plugin.getPlugin(), new Runnable() {
            @Override
            public void run() {
                PlayerScoreboard.getPlayerBoards()
                        .asMap()
                        .values()
                        .forEach(playerBoards -> updateScoreboard(playerBoards));
            }
        }, 20, 1);
    }

    private void updateScoreboard(PlayerScoreboard playerBoards) {
        // On Folia the player is checked here, before scheduling, so no entity task is queued for
        // a player who is already gone.
        if (BukkitTaskScheduler.isFolia()) {
            Player player = playerBoards.getPlayer();
            if (player == null || !player.isOnline()) {
                destroySafely(playerBoards);
                return;
            }

            BukkitTaskScheduler.runAtEntity(plugin.getPlugin(), player, new Runnable() {
                @Override
                public void run() {
                    updateNow(playerBoards);
                }
            });
            return;
        }

        // Outside Folia the update runs directly on the async task's thread.
        updateNow(playerBoards);
    }

    private void updateNow(PlayerScoreboard playerBoards) {
        Player player = playerBoards.getPlayer();
        try {
            // Checked again because on Folia the player may leave between scheduling and this
            // entity task running.
            if (player == null || !player.isOnline()) {
                destroySafely(playerBoards);
                return;
            }
        } catch (Exception e) {
            destroySafely(playerBoards);
            plugin.getLoggingProvider().debug((String) decrypt(new Object[]{stringHolder, 0, "wpW9CzKJvyiAZ4eDDMEVJtBzVd/M27j769nj2RLJh7tlimye93w88AC9z91aLTyl"}) + (String) decrypt(new Object[]{stringHolder, 1, "8EhThdlxk/oK6WIt+Jmuozv9vUVz3P7PmnGL9jjUd2E="}) + e);
            return;
        }

        try {
            // Reached only for an online player; a failure is logged with the player's name and
            // the board is kept for the next run.
            playerBoards.update();
        } catch (Exception e) {
            plugin.getLoggingProvider().debug((String) decrypt(new Object[]{stringHolder, 2, "PGsuKdGqH7Wug2hLZqNJgL2CEohkfotlYDBBgKW2ErMdneU0p/vdZwvz7wZtwxfj"}) + (String) decrypt(new Object[]{stringHolder, 3, "Oi3pTxStvcTqqxeiFMP/a4Cj6zD/uMoAfW7A6fTVSSU="}) + player.getName() + (String) decrypt(new Object[]{stringHolder, 4, "+aerAK81Z/zr03vOYueDNnHyKig4cL+vHg2B8YopQNk="}) + e);
        }
    }

    private void destroySafely(PlayerScoreboard playerBoards) {
        try {
            // Exceptions from destroy are swallowed after logging so one broken board cannot stop
            // the loop over the others.
            playerBoards.destroy();
        } catch (Exception e) {
            Player player = playerBoards.getPlayer();
            String name = player == null ? (String) decrypt(new Object[]{stringHolder, 5, "fPsYda7LfeWhEsK6Advo9+06xNmo4OXoSGuR3hl+lps="}) : player.getName();
            plugin.getLoggingProvider().debug((String) decrypt(new Object[]{stringHolder, 6, "CJC3tDknTvHjKv+08uCmeB7ZO2VhHSrKPiphTXC9/nHBc5qTudTjcPQU/jxSGe9n"}) + (String) decrypt(new Object[]{stringHolder, 7, "R6cPVa7+Z8MRKReogUEkHpSh4rvpZl5u/lyoUFXZtew="}) + name + (String) decrypt(new Object[]{stringHolder, 8, "mYkBLKe4sDkgFOvL7pKUl/mzeu+q61Vufa5h9HC6Xc4="}) + e);
        }
    }

    public PlayerScoreboard buildScoreboard(Player player, ScoreboardDisplay display, List<ScoreboardLine> lines) {
        // Raw list; each entry is whatever AnimatedLine.copyOf returns for the caller's line.
        ArrayList backEndLines = new ArrayList<>();
        lines.forEach(line -> backEndLines.add(AnimatedLine.copyOf(line)));

        return new PlayerScoreboard(player, AnimatedTitle.copyOf(display), backEndLines);
    }

    public AnimatedTitle buildDisplay(List<String> display, double interval) {
        return new AnimatedTitle(interval, display);
    }

    public AnimatedLine buildLine(double weight, List<String> content, ScoreboardLineCondition condition) {
        return new AnimatedLine(0, weight, content, condition);
    }

    @Override
    public Collection<Scoreboard> getScoreboards() {
        // Returns a new ArrayList, so callers can change it without touching the shared board map.
        return new ArrayList<>(PlayerScoreboard.getPlayerBoards()
                .asMap()
                .values());
    }

    @Override
    public ScoreboardLine createLine(double weight, List list, ScoreboardLineCondition condition) {
        return buildLine(weight, list, condition);
    }

    @Override
    public ScoreboardDisplay createDisplay(List list, double interval) {
        return buildDisplay(list, interval);
    }

    @Override
    public Scoreboard createScoreboard(Player player, ScoreboardDisplay display, List list) {
        return buildScoreboard(player, display, list);
    }

    // Decrypts an AES/CBC string (IV in the first 16 bytes) and caches it by index.
    public static Object decrypt(Object[] args) {
        try {
            // args holds the holder array at 0, the cache index at 1 and the Base64 text at 2; the
            // cache has 9 slots, so indices 0 to 8 are valid and any other index throws and is
            // rethrown.
            int index = (Integer) args[1];
            String encrypted = (String) args[2];
            Object holderArg = args[0];
            Object[] cache = decryptedStrings;
            if (cache == null) {
                cache = new Object[9];
                decryptedStrings = cache;
            }

            Object result = cache[index];
            if (result == null) {
                Object[] holder = (Object[]) holderArg;
                // Callers pass stringHolder, which is null on the first call, so the holder is
                // created and stored statically here.
                if (holder == null) {
                    holder = new Object[1];
                    stringHolder = holder;
                    // first part of the key password (placeholder)
                    holder[0] = "KEY_PART_ONE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                }

                byte[] keyPrefix = (byte[]) holder[0];
                if (aesKey == null) {
                    // second part of the key password (placeholder)
                    byte[] keySuffix = "KEY_PART_TWO_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    // Since ~n equals -n-1, this length is prefix plus suffix: with 3 and 5 bytes
                    // it is 3 - (-6) - 1 = 8.
                    byte[] password = new byte[(keyPrefix.length - ~keySuffix.length - 1)];
                    System.arraycopy(keyPrefix, 0, password, 0, keyPrefix.length);
                    System.arraycopy(keySuffix, 0, password, keyPrefix.length, keySuffix.length);
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                    // key derivation salt (placeholder)
                    byte[] salt = "SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
                    // PBKDF2 with 12 iterations and a 256-bit length yields a 32-byte key, used
                    // for AES-256.
                    byte[] encoded = keyFactory.generateSecret(new PBEKeySpec((new String(password, StandardCharsets.UTF_8)).toCharArray(), salt, 12, 256)).getEncoded();
                    aesKey = new SecretKeySpec(encoded, "AES");
                }

                byte[] data = Base64.getDecoder().decode(encrypted);
                byte[] iv = Arrays.copyOfRange(data, 0, 16);
                byte[] cipherText = Arrays.copyOfRange(data, 16, data.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, (SecretKey) aesKey, new IvParameterSpec(iv));
                byte[] plain = cipher.doFinal(cipherText);
                result = new String(plain, StandardCharsets.UTF_8);
                // Decoded text is cached so later calls with the same index skip Base64 decoding
                // and decryption.
                decryptedStrings[index] = result;
            }

            return result;
        } catch (Throwable thrown) {
            // Any failure, such as a bad index, bad Base64 or a padding error, leaves the cache
            // slot empty and propagates unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is; the caller's
        // throw statement exists only to satisfy the compiler.
        throw (T) thrown;
    }
}
