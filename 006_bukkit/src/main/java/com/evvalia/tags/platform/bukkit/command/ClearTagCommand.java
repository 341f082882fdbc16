/*
 * Implements a Bukkit command that removes the tag shown on a player's nametag, either the
 * sender's own or, given a name argument and a permission, another online player's. runCommand
 * resolves the target's CacheTag through CacheUser, checks the nametag handler's current tag
 * display, then passes null to the tag animator's setTag and reports back. The command name,
 * aliases, permission and message paths are all produced by decrypt, which reads the static key
 * that the static initializer fills. onExecute is the entry point that casts the generic sender
 * and delegates.
 */
package com.evvalia.tags.platform.bukkit.command;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.bukkit.cache.CacheUser;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.resources.xseries.XSound;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.config.TagsSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ClearTagCommand extends BukkitCommand {

    public ClearTagCommand() {
        // Class initialization runs the static block before any constructor, so key is already set
        // when the name and alias are decrypted here.
        super(decrypt("", key));
        setAliases(Arrays.asList(decrypt("", key)));
    }

    /**
     * Shared by every decrypt call and assigned only by initKey.
     */
    public static byte[] key;

    static {
        initKey();
    }

    public boolean runCommand(BukkitSender sender, String label, String[] args) {
        TagManager tagManager = TagManager.getInstance();
        PluginConfig pluginConfig = tagManager.getPluginLoader().getMessages();
        PluginConfig mainMessages = EvvaLiaHolder.getInstance().getMessages();

        CacheTag cacheUser = null;

        // Whenever TagsSettings.enabled is set, the command replies from the shared messages
        // config and does nothing else.
        if (TagsSettings.enabled) {
            sender.sendMessage(mainMessages.getString(decrypt("", key) + decrypt("", key)));
            return false;
        }

        // true when the sender clears their own tag instead of another player's
        boolean self = false;

        // If the sender lacks the permission, cacheUser stays null and execution falls through to
        // the not-found reply below.
        if (args.length >= 1) {
            if (sender.hasPermission(decrypt("", key))) {
                Player player = Bukkit.getPlayer(args[0]);

                if (player == null) {
                    String message = mainMessages.getString(decrypt("", key) + decrypt("", key)),
                            placeholder = decrypt("", key),
                            toReplace = args[0];

                    // String.replace swaps every occurrence of the placeholder, so a typed name
                    // such as Steve appears wherever the message contains it.
                    Function<String, String> replacer = in -> in.replace(placeholder, toReplace);
                    message = replacer.apply(message);

                    sender.sendMessage(message);
                    return false;
                }

                cacheUser = (CacheTag) CacheUser.getCache(player, CacheTag.class);
            }
        } else {
            // With no argument the target is the sender, which the console cannot be.
            if (!sender.isPlayer()) {
                cmdPreset(decrypt("", key) + decrypt("", key));
                return false;
            }

            cacheUser = (CacheTag) CacheUser.getCache(sender.getPlayer(), CacheTag.class);
            self = true;
        }

        // Reached when the permission check failed or CacheUser returned no cache for the target.
        if (cacheUser == null) {

            String message = mainMessages.getString(decrypt("", key) + decrypt("", key)),
                    placeholder = decrypt("", key),
                    toReplace = decrypt("", key) + args[0];

            Function<String, String> replacer = in -> in.replace(placeholder, toReplace);
            message = replacer.apply(message);

            sender.sendMessage(message);
            return false;
        }

        // A missing display and a display without a tag both count as no tag, with different
        // replies for another player and for oneself.
        if (cacheUser.getNametagHandler().getTagDisplay() == null || cacheUser.getNametagHandler().getTagDisplay().getTag() == null) {

            if (!self) {
                sender.sendMessage(decrypt("", key) + cacheUser.getPlayer().getName()
                        + (decrypt("", key) + decrypt("", key) + decrypt("", key)));
                return false;
            }

            sender.sendMessage(pluginConfig.getString(decrypt("", key) + decrypt("", key)));
            return false;
        }

        // Passing null to setTag is how the tag is cleared.
        tagManager.getTagAnimator().setTag(cacheUser.getPlayer(), null);

        if (!self) {
            player.sendMessage(decrypt("", key) + decrypt("", key)
                    + cacheUser.getPlayer().getName() + decrypt("", key));
        } else {
            sender.sendMessage(pluginConfig.getString(decrypt("", key) + decrypt("", key)));
        }

        // Console senders get no sound.
        if (sender.isPlayer()) {
            XSound.ENTITY_EXPERIENCE_ORB_PICKUP.play(player);
        }

        // Every path returns false, including success.
        return false;
    }

    public List<String> tabComplete() {
        // A fresh empty list, so the command never suggests completions.
        return new ArrayList<>();
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        // A sender that is not a BukkitSender throws ClassCastException here.
        return runCommand((BukkitSender) sender, label, args);
    }

    // Decodes a Base64 payload laid out as salt (16 bytes), IV (16 bytes) and ciphertext,
    // deriving the AES key from the given key bytes followed by a fixed suffix.
    public static String decrypt(String cuzWhyNot, byte[] key) {
        try {
            // placeholder key material
            byte[] toChange = new byte[32];

            // The password is the key bytes followed by the suffix, so a 16-byte key gives 48
            // bytes before UTF-8 decoding into chars.
            byte[] fullKey = new byte[key.length + toChange.length];
            System.arraycopy(key, 0, fullKey, 0, key.length);
            System.arraycopy(toChange, 0, fullKey, key.length, toChange.length);

            // For a 40-byte payload, bytes 0–15 are the salt, 16–31 the IV, and 32–39 an 8-byte
            // ciphertext.
            byte[] decoded = Base64.getDecoder().decode(cuzWhyNot);
            byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
            byte[] iv = Arrays.copyOfRange(decoded, 16, 32);
            byte[] encrypted = Arrays.copyOfRange(decoded, 32, decoded.length);

            // Derives 256 bits from the password and salt with 4 iterations; the encoded result is
            // then wrapped as an AES key.
            SecretKey secretKey = SecretKeyFactory.getInstance("")
                    .generateSecret(new PBEKeySpec(new String(fullKey, StandardCharsets.UTF_8)
                            .toCharArray(), salt, 4, 256));

            SecretKey aesKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));

            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Any failure, such as bad Base64, a payload too short for the IV range, or a cipher
            // error, is rethrown as the original exception without wrapping.
            throw sneakyThrow(t);
        }
    }

    private static void initKey() {
        // placeholder key material
        key = new byte[16];
    }

    /**
     * Erasure turns the cast into a no-op, so checked exceptions escape undeclared; the
     * RuntimeException return type only lets callers write throw, since the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
