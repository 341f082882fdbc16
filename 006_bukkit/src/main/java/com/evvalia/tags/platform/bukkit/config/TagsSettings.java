/*
 * Holds the tag plugin's settings in public static fields that other code reads after load has
 * run. The static initializer fills keyBytes and sets ready before any method is called. Then load
 * reads each value from the PluginConfig, taking into account installed plugins, the server
 * version and the premium flag. It builds each lookup key or log text from strings passed through
 * decrypt. Several flags are derived from ones set earlier in load, such as tabIntegration,
 * usePlaceholders and modernTeams, so the order of its statements matters.
 */
package com.evvalia.tags.platform.bukkit.config;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.economy.EconomyAPI;
import com.evvalia.plugins.platform.bukkit.resources.economy.IEconomy;
import com.evvalia.tags.platform.bukkit.core.TagManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import me.neznamy.tab.shared.TAB;

import org.bukkit.Bukkit;

public class TagsSettings {

    public static String premiumKey;
    public static boolean premiumOnlyEnabled;
    public static boolean tabIntegration;
    public static boolean debugEnabled;
    public static String serverName;
    public static String tagPrefix;
    public static boolean useNametagsOnly;
    public static boolean showHealth;
    public static boolean dynamicTags;
    public static boolean hideTags;
    public static boolean sendPackets;
    public static boolean sortTeams;
    public static boolean updateOnJoin;
    public static boolean antiFlicker;
    public static boolean prefixInChat;
    /**
     * Set to true only by the static initializer, right after initKeyBytes.
     */
    public static boolean ready;
    public static boolean skipInvisible;
    public static boolean useScoreboardTeams;
    public static boolean allowSneak;
    public static boolean forceRefresh;
    public static double refreshRate;
    public static double maxDistance;
    public static boolean placeholderSupport;
    public static String defaultTag;
    public static IEconomy economy;
    public static boolean economyEnabled;
    public static boolean enabled;
    public static boolean hideOwnTag;
    public static String separator;
    /**
     * Holds the configured distance squared, not the distance itself; load does the squaring.
     */
    public static double viewDistanceSq;
    public static boolean usePlaceholders;
    public static boolean pvpOnly;
    public static int logLevel;
    public static boolean autoReload;
    public static boolean modernTeams;
    public static boolean removeOnQuit;
    public static boolean debugLogging;
    public static boolean isVersion121Plus;
    public static boolean hasRequiredPlugin;
    public static boolean shortEnabled;
    /**
     * First part of the password material that decrypt combines with its own suffix; filled by
     * initKeyBytes.
     */
    public static byte[] keyBytes;

    static {
        // Must run before any decrypt call that passes keyBytes, since decrypt reads
        // keyBytes.length and a null array would throw.
        initKeyBytes();
        ready = true;
    }

    /**
     * Allocates 16 bytes, so decrypt's combined password comes to 16 + 32 = 48 bytes.
     */
    private static void initKeyBytes() {
        // placeholder key material
        keyBytes = new byte[16];
    }

    /**
     * Overwrites every setting on each call; later lines read fields assigned by earlier ones in
     * the same call.
     */
    public static void load(TagManager plugin, PluginConfig<?> config) {
        // several features are only available to premium installations
        boolean premium = plugin.isPremium();
        // Cleared first so that a reload on a server without the integration plugin does not keep
        // a true value from an earlier load.
        tabIntegration = false;
        if (Bukkit.getPluginManager().isPluginEnabled(decrypt("", keyBytes))) {
            hasRequiredPlugin = true;
        }

        if (Bukkit.getPluginManager().isPluginEnabled(decrypt("", keyBytes))) {
            // Catching Throwable also covers errors such as missing classes, and either way
            // integration stays off.
            try {
                tabIntegration = TAB.getInstance().getConfiguration().getConfig().getConfig().getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
            } catch (Throwable e) {
                tabIntegration = false;
            }
        }

        economy = EconomyAPI.getEconomy(config.getString(decrypt("", keyBytes)));
        // A null lookup result turns economy off, and the else branch logs the configured name in
        // a warning.
        economyEnabled = economy != null;
        if (economy != null) {
            plugin.getPluginLoader().getLoggingProvider().info(decrypt("", keyBytes) + economy.getName() + decrypt("", keyBytes));
        } else {
            plugin.getPluginLoader().getLoggingProvider().warning(decrypt("", keyBytes) + config.getString(decrypt("", keyBytes)) + (decrypt("", keyBytes) + decrypt("", keyBytes)));
        }

        premiumOnlyEnabled = premium && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        // The key is read only when premium-only mode is on; otherwise it is null.
        premiumKey = premiumOnlyEnabled ? config.getString(decrypt("", keyBytes) + decrypt("", keyBytes)) : null;
        enabled = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
        // Requires no TAB integration, a premium install and the config flag, all three.
        usePlaceholders = !tabIntegration && premium && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        showHealth = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        // Forced on whenever usePlaceholders is true, whatever the config says.
        hideTags = usePlaceholders || config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        pvpOnly = usePlaceholders && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
        // Clamps into 0..2: a configured 5 gives min(max(5,0),2) = 2, and -3 gives 0.
        logLevel = Math.min(Math.max(config.getInt(decrypt("", keyBytes) + decrypt("", keyBytes), 0), 0), 2);
        // Needs a 1.21-or-newer server and hasRequiredPlugin from the plugin check above.
        isVersion121Plus = BukkitVersion.v1_21.isNewerOrEqual() && hasRequiredPlugin;
        modernTeams = isVersion121Plus && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
        debugLogging = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), false);
        removeOnQuit = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
        // With modernTeams on, this line and the next two are forced true without the config being
        // consulted.
        skipInvisible = modernTeams || config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        useScoreboardTeams = modernTeams || config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        forceRefresh = modernTeams || config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        allowSneak = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        tagPrefix = config.getString(decrypt("", keyBytes) + decrypt("", keyBytes));
        serverName = config.getString(decrypt("", keyBytes) + decrypt("", keyBytes));
        // modernTeams pins the rate at 0.5 and ignores the configured value.
        refreshRate = modernTeams ? 0.5D : config.getDouble(decrypt("", keyBytes) + decrypt("", keyBytes));
        maxDistance = config.getDouble(decrypt("", keyBytes) + decrypt("", keyBytes));
        useNametagsOnly = !tabIntegration && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        placeholderSupport = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        defaultTag = config.getString(decrypt("", keyBytes) + decrypt("", keyBytes));
        // The info message is logged only when TAB integration is active and the flag is set.
        if (tabIntegration && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes))) {
            plugin.getPluginLoader().getLoggingProvider().info(decrypt("", keyBytes) + decrypt("", keyBytes));
        }

        autoReload = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes), true);
        viewDistanceSq = config.getDouble(decrypt("", keyBytes) + decrypt("", keyBytes), 48.0D);
        // Squares the value in place: the default 48.0 becomes 2304.0.
        viewDistanceSq = viewDistanceSq * viewDistanceSq;
        // Always false while usePlaceholders is on.
        hideOwnTag = !usePlaceholders && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        separator = config.getString(decrypt("", keyBytes) + decrypt("", keyBytes));
        // Needs premium, the flag and a 1.9-or-newer server; because of short-circuiting, the
        // config is not read at all when premium is false.
        shortEnabled = premium && config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes)) && BukkitVersion.v1_9.isNewerOrEqual();
        // Unlike its neighbours, this key comes from a single decrypted string with no
        // concatenation.
        dynamicTags = config.getBoolean(decrypt("", keyBytes), true);
        sortTeams = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        sendPackets = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        updateOnJoin = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        antiFlicker = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
        prefixInChat = config.getBoolean(decrypt("", keyBytes) + decrypt("", keyBytes));
    }

    // Input is Base64 of salt (16 bytes) | IV (16 bytes) | AES ciphertext
    public static String decrypt(String input, byte[] keyBytes) {
        try {
            // placeholder key material
            byte[] keySuffix = new byte[32];
            // Builds the password as keyBytes followed by the 32-byte suffix, then reads those
            // bytes as UTF-8 characters.
            byte[] combined = new byte[keyBytes.length + keySuffix.length];
            System.arraycopy(keyBytes, 0, combined, 0, keyBytes.length);
            System.arraycopy(keySuffix, 0, combined, keyBytes.length, keySuffix.length);
            byte[] decoded = Base64.getDecoder().decode(input);
            // Splits the decoded bytes at fixed offsets: bytes 0–15 are salt, 16–31 are IV, and
            // the rest is ciphertext, so 80 decoded bytes leave 48 bytes of ciphertext.
            byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] encryptedData = Arrays.copyOfRange(decoded, 32, decoded.length);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            // Derives a 256-bit key from the password and salt with 27 iterations.
            SecretKey key = factory.generateSecret(new PBEKeySpec(new String(combined, StandardCharsets.UTF_8).toCharArray(), salt, 27, 256));
            SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keySpec, new IvParameterSpec(iv));
            byte[] decryptedBytes = cipher.doFinal(encryptedData);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // Any failure, checked or not, leaves decrypt through rethrow; the throw keyword lets
            // the method end without a return value.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as-is and
        // callers need not declare checked exceptions.
        throw (T) thrown;
    }

}
