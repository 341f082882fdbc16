/*
 * Keeps the nametag state of one player: the tag display, the suffix display, an overlay, a custom
 * name, and flags that block refreshes. Every constructed handler is registered in a static cache
 * keyed by its Player, and getAllHandlers exposes that cache's values. refreshTag works out which
 * tag to apply and passes it to the manager's tag animator. The texts used in error messages,
 * config keys and name checks come from decryptString with the shared keyBytes, and both are set
 * up in the static initializer.
 */
package com.evvalia.tags.platform.bukkit.cache.handler;

import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Cache;
import com.evvalia.plugins.platform.commons.resources.caffeine.cache.Caffeine;
import com.evvalia.products.leaftags.platform.bukkit.objects.CustomSuffix;
import com.evvalia.products.leaftags.platform.bukkit.objects.Tag;
import com.evvalia.tags.platform.bukkit.cache.CacheTag;
import com.evvalia.tags.platform.bukkit.config.TagsSettings;
import com.evvalia.tags.platform.bukkit.core.TagManager;
import com.evvalia.tags.platform.bukkit.tag.AbstractPlayerTag;
import com.evvalia.tags.platform.bukkit.visual.BukkitTag;
import com.evvalia.tags.platform.bukkit.visual.TagSuffix;
import com.evvalia.tags.platform.bukkit.nametag.PlayerCurrentSuffix;
import com.evvalia.tags.platform.bukkit.nametag.PlayerNametag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NametagHandler {

    private final CacheTag cacheTag;
    private Player player;

    private PlayerNametag tagDisplay;
    private PlayerCurrentSuffix suffixDisplay;
    private AbstractPlayerTag overlay;
    private String customName;
    private boolean hidden;
    private boolean updateCancelled;

    /**
     * Built in the static block before any constructor can run, so put never sees null; because
     * the key is the Player, a second handler for the same player replaces the first in the map.
     */
    private static Cache<Player, NametagHandler> handlers;

    public NametagHandler(CacheTag cacheTag, Player player) {
        if (cacheTag == null) {
            // The exception message is built from two decrypted texts, so a decryption failure
            // would surface here instead of this NullPointerException.
            throw new NullPointerException(decryptString("", keyBytes)
                    + decryptString("", keyBytes));
        }

        this.cacheTag = cacheTag;
        this.player = player;
        this.customName = null;
        handlers.put(player, this);
    }

    public static Collection<NametagHandler> getAllHandlers() {
        return handlers.asMap().values();
    }

    public AbstractPlayerTag getOverlay() {
        return overlay;
    }

    public PlayerNametag getTagDisplay() {
        return tagDisplay;
    }

    public PlayerCurrentSuffix getSuffixDisplay() {
        return suffixDisplay;
    }

    /**
     * Resolves the player lazily from the cached user's UUID and stores it; while Bukkit returns
     * null, nothing is stored and the next call tries again.
     */
    public Player getPlayer() {
        if (player != null) return player;
        return this.player = Bukkit.getPlayer(cacheTag.getUser().getUniqueId());
    }

    /**
     * An explicit custom name wins; otherwise, when premium-only mode has a non-empty key, that
     * key is resolved for the player and used only if it is non-empty, differs from the username
     * ignoring case, and lacks a decrypted marker. For example, username "Steve" with a result of
     * "steve" is rejected and "Steve" is returned. Any exception falls back to the plain name.
     */
    public @NotNull String getDisplayName() {
        Player player = getPlayer();
        try {
            String username = player.getName();
            String customName = this.customName;
            if (customName == null && TagsSettings.premiumOnlyEnabled
                    && TagsSettings.premiumKey != null && !TagsSettings.premiumKey.isEmpty()) {
                var aux = StringUtils.replace(player, TagsSettings.premiumKey, false);
                if (aux != null && !aux.isEmpty() && !aux.equalsIgnoreCase(username)
                        && !aux.contains(decryptString("", keyBytes))) {
                    customName = aux;
                }
            }
            return customName != null ? customName : username;
        } catch (Exception e) {
            return player.getName();
        }
    }

    public @Nullable String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void clearSuffixDisplay() {
        this.suffixDisplay = null;
    }

    public void setSuffix(CustomSuffix suffix) {
        // Persists the suffix id first, or null to clear it, before touching the display; a
        // non-null suffix must be a TagSuffix or the cast fails.
        TagManager.getInstance().getNametagManager().saveSuffix(cacheTag.getUser().getUniqueId(), suffix == null ? null : ((TagSuffix) suffix).getId());
        // Reuses the existing display so only its suffix changes.
        if (suffixDisplay != null) {
            suffixDisplay.setCustomSuffix(suffix);
            return;
        }
        this.suffixDisplay = new PlayerCurrentSuffix(cacheTag, suffix);
    }

    public void setTag(Tag tag) {
        // Reuses the existing display when there is one.
        if (tagDisplay != null) {
            tagDisplay.setTag(tag);
            return;
        }
        this.tagDisplay = new PlayerNametag(cacheTag, tag);
    }

    public void setOverlay(AbstractPlayerTag overlay) {
        // Hides the old overlay before replacing it so it does not stay visible.
        if (this.overlay != null) this.overlay.hide();
        this.overlay = overlay;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setUpdateCancelled(boolean updateCancelled) {
        this.updateCancelled = updateCancelled;
    }

    public String getTagName() {
        return tagDisplay == null || tagDisplay.getTag() == null ? null : tagDisplay.getTag().getId();
    }

    /**
     * The preset of the tag the player shows, or an empty text.
     */
    public String getFormatted() {
        return tagDisplay == null || tagDisplay.getTag() == null ? "" : tagDisplay.getTag().getVisual().getPreset();
    }

    public BukkitTag getMaxTag() {
        return (BukkitTag) TagManager.getInstance().getMaxTag(player);
    }

    /**
     * Returns the first suffix, in the manager's order, that the player has permission for, or
     * null when none match.
     */
    public TagSuffix getCustomSuffix() {
        for (CustomSuffix suffix : TagManager.getInstance().getCustomSuffixes()) {
            if (suffix.hasPermission(this.player)) return (TagSuffix) suffix;
        }
        return null;
    }

    public void refresh() {
        refreshTag(false);
    }

    public void refreshTag(boolean force) {
        // Offline, hidden or update-cancelled players are never refreshed, even when force is set.
        if (!player.isOnline()) return;
        if (hidden || updateCancelled) return;

        final TagManager tagManager = TagManager.getInstance();
        final Tag currentTag = tagDisplay != null ? tagDisplay.getTag() : null;

        Tag maxTag = null;
        // When this config flag is on, the manager's highest tag is tried first.
        boolean defaultConfig = tagManager.getPluginLoader().getDefaultConfig()
                .getBoolean(decryptString("", keyBytes) + decryptString("", keyBytes));
        if (defaultConfig) {
            maxTag = getMaxTag();
        }

        // Without a tag from that flag, a player who already shows a tag keeps it while they still
        // hold its permission; otherwise the max tag is used only when tags are enabled.
        if (maxTag == null && tagDisplay != null) {
            maxTag = currentTag != null && currentTag.hasPermission(player) ? currentTag
                    : TagsSettings.enabled ? getMaxTag() : null;
        }

        // A forced refresh applies even a null tag; a normal one applies only a non-null,
        // non-animated tag. For example, with no display and the flag off, maxTag stays null and
        // only force reaches the animator.
        if (force) {
            tagManager.getTagAnimator().applyTag(player, maxTag, true);
        } else if (maxTag != null && !maxTag.isAnimated()) {
            tagManager.getTagAnimator().applyTag(player, maxTag, true);
        }
    }

    public void clearOverlay() {
        if (overlay != null) {
            overlay.hide();
            overlay = null;
        }
    }

    /**
     * Set once in the static initializer and combined with extra bytes inside decryptString.
     */
    public static byte[] keyBytes;

    public static String decryptString(String encryptedText, byte[] key) {
        try {
            // Clave hardcodeada
            byte[] hardcodedKey1 = new byte[32];

            // The key and 32 more bytes are joined and read as UTF-8 characters to form the
            // password.
            byte[] secretKey1 = new byte[key.length + hardcodedKey1.length];
            System.arraycopy(key, 0, secretKey1, 0, key.length);
            System.arraycopy(hardcodedKey1, 0, secretKey1, key.length, hardcodedKey1.length);

            // Decodificar la cadena base64
            byte[] encryptedData = Base64.getDecoder().decode(encryptedText);

            // Extraer el salt, iv y datos cifrados
            byte[] salt = Arrays.copyOfRange(encryptedData, 0, 16);
            // The decoded data is laid out as salt (bytes 0 to 15), IV (16 to 31), then
            // ciphertext; input shorter than 32 bytes makes one of these copies throw.
            byte[] iv = Arrays.copyOfRange(encryptedData, 16, 32);
            byte[] cipherText = Arrays.copyOfRange(encryptedData, 32, encryptedData.length);

            // Generar la clave AES a partir de la contraseña y salt
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            // Derives a 256-bit AES key from the password and salt using 26 iterations.
            SecretKeySpec secret = new SecretKeySpec(factory.generateSecret(new PBEKeySpec(new String(secretKey1, StandardCharsets.UTF_8).toCharArray(), salt, 26, 256)).getEncoded(), "AES");

            // Inicializar el cipher
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));

            // Descifrar los datos
            byte[] decryptedData = cipher.doFinal(cipherText);

            // Convertir de nuevo a String
            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    private static void initKeyBytes() {
        // Clave hardcodeada de 16 bytes
        keyBytes = new byte[16];
    }

    // Relanza la excepción original sin envolverla ni declararla
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the erased T lets checked exceptions pass without being declared;
        // the method always throws and never returns.
        throw (T) thrown;
    }

    static {
        // keyBytes is set before the cache is built, and both are ready before any constructor or
        // decryptString call.
        initKeyBytes();
        handlers = Caffeine.newBuilder().build();
    }
}
